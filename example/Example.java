/*
 * Example of the library: reads a site config, prints its hierarchy and whether each component's admin endpoint is reachable.
 * Run it with example/run.sh.
 */
import com.esri.arcgis.webgis.WebGISComponent;
import com.esri.arcgis.webgis.WebGISConfig;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.util.ValidationUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the site config named by the first argument, prints its hierarchy, then checks the root
 * and every component below it in turn.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		WebGISConfig config = WebGISConfig.fromJSONString(Files.readString(Paths.get(args[0])));
		config.print("Site");

		List<WebGISComponent> components = new ArrayList<>();
		components.add(config.getComponent());
		components.addAll(config.getAllChildrenComponents(config.getComponent()));
		for (WebGISComponent component : components) {
			try {
				// The 10 second deadline is taken anew for each component, so one slow component
				// does not shorten the wait of the next.
				boolean reachable = ValidationUtil.isComponentReachable(component, System.currentTimeMillis() + 10000L);
				System.out.println(component + ": " + (reachable ? "reachable" : "not reachable"));
			} catch (WebGISException e) {
				System.out.println(component + ": not reachable, " + e.getMessage());
			}
		}
	}
}

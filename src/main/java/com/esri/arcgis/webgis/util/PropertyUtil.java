package com.esri.arcgis.webgis.util;

import com.esri.arcgis.portal.util.Cryptographer;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISException;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;

public class PropertyUtil {

	/**
	 * Returns the property value for the specified <code>propertyName</code>.
	 * 
	 * @param propertyFile properties file
	 * @param propertyName name of the property of which value is returned
	 * @param exceptionIfNotExists the method throws {@link WebGISException} if <code>propertyName</code> does not exists or its value is null
	 * @return property value
	 * @throws WebGISException
	 */
	public static String getProperty(String propertyFile, String propertyName, boolean exceptionIfNotExists) {

		Args.checkForNull(propertyFile, propertyName, exceptionIfNotExists);
		if (!(new File(propertyFile).exists()))
			throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(propertyFile));

		FileInputStream fis = null;

		Properties prop = new Properties();

		try {

			fis = new FileInputStream(propertyFile);
			prop.load(fis);

			if (!prop.containsKey(propertyName) && exceptionIfNotExists)
				throw new WebGISException(Messages.PROPERTY_NOT_FOUND.getMessage(propertyName, propertyFile));

		} catch (WebGISException ce) {
			throw ce;
		} catch (Exception re) {
			throw new WebGISException(Messages.GET_PROPERTY_FAIL.getMessage(propertyName, propertyFile) + re.getLocalizedMessage(), re);
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (Exception e) {// Do Nothing
				}
		}

		String propVal = prop.getProperty(propertyName);
		if (StringUtil.isEmpty(propVal)) {
			if (exceptionIfNotExists)
				throw new WebGISException(Messages.EMPTY_PROPERTY_VALUE.getMessage(propertyName));
		} else
			propVal = propVal.trim();

		return propVal;
	}

	/**
	 * Sets the property value for the specified {@code propertyName}.
	 * 
	 * @param propertyFile
	 * @param propertyName name of the property whose value has to be set
	 * @param propertyVal value of the property
	 * @throws WebGISException
	 */
	public static void setProperty(String propertyFile, String propertyName, String propertyVal) throws RuntimeException {

		Args.checkForNull(propertyFile, propertyName);
		if (!(new File(propertyFile).exists()))
			throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(propertyFile));

		try {
			PropertiesConfiguration config = new PropertiesConfiguration(propertyFile);
			config.setProperty(propertyName, propertyVal);
			config.save();
		} catch (ConfigurationException e) {
			throw new WebGISException(e.getLocalizedMessage(), e);
		}

	}

	/**
	 * Returns the clear text value of property named <code>propertyName</code>, decrypting the property value if it is encrypted.
	 * 
	 * @param propertyFile
	 * @param propertyName name of the property whose clear (non-encrypted) text value needs to be returned
	 * @param isEncPropertyName name of the property which store whether the value of the given 'propertyName' is encrypted or not.
	 *        If it is not encrypted, then the given 'propertyName' is updated with the encrypted value of itself.
	 * @param exceptionIfNotExists if true, then exception is thrown if the given property ('propertyName') or is_Encrypted property doesn't exists
	 * @return the clear text value of the property 'propertyName'
	 * @throws WebGISException
	 */
	public static String getDecryptedProperty(String propertyFile, String propertyName, String isEncPropertyName, boolean exceptionIfNotExists) {

		Cryptographer cryptographer = new Cryptographer();
		
		String propertyValue = getProperty(propertyFile, propertyName, exceptionIfNotExists);

		boolean isEncrypted = false;
		
		String isEncProp = getProperty(propertyFile, isEncPropertyName, exceptionIfNotExists);
		if (!StringUtils.isEmpty(isEncProp))
			isEncrypted = isEncProp.equalsIgnoreCase(strings[1]);

		if (StringUtils.isEmpty(propertyValue))
			return propertyValue;

		// if property value is encrypted, return its decrypted value.
		if (isEncrypted)
			try {
				return cryptographer.decrypt(propertyValue);
			} catch (Exception e) {
				throw new WebGISException(Messages.CONFIG_UNABLE_TO_DECRYPT_PASSWD.getMessage(propertyName, isEncPropertyName) + e.getLocalizedMessage(),
						e);
			}

		// encrypt the clear text property value and store it (update the property with its encrypted value and update the is_encrypted_property)
		String encryptedValue = null;
		try {
			encryptedValue = cryptographer.encrypt(propertyValue);
		} catch (Exception e) {
			throw new WebGISException(Messages.CONFIG_UNABLE_TO_ENCRYPT_PASSWD.getMessage(propertyName, isEncPropertyName) + e.getLocalizedMessage(), e);
		}

		if (!StringUtils.isEmpty(encryptedValue)) {
			setProperty(propertyFile, propertyName, encryptedValue);
			setProperty(propertyFile, isEncPropertyName, strings[0]);
		}

		return propertyValue;
	}
	
	private static final String[] strings;
	
	static {
		String[] encoded = { "", "" };
		char[] keys = { 0x31, 0x9, 0x60, 0x1B, 0x3 };
		strings = new String[encoded.length];
		for (int j = 0; j < encoded.length; j++) {
			char[] arrayOfChar = encoded[j].toCharArray();
			int m = 0;
			while (m < arrayOfChar.length) {
				arrayOfChar[m] = (char) (arrayOfChar[m] ^ keys[m % 5]);
				m++;
			}
			strings[j] = new String(arrayOfChar).intern();
		}
	}
}

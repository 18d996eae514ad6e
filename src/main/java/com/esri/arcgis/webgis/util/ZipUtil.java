package com.esri.arcgis.webgis.util;

import com.esri.arcgis.webgis.WebGISException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	
	/**
	 * Method to create zip
	 * 
	 * @param folderName folder path, that need to be zipped
	 * @param zipFileName created zip file name with path
	 * @throws WebGISException in case of errors
	 * @throws IOException when it cannot read from the file or cannot write to the file
	 */
	public static void zip(String folderName, String zipFileName) throws WebGISException, IOException {

		Args.checkForNull(folderName, zipFileName);
		
		File dirFile = new File(folderName);

		ZipOutputStream out = null;

		try {

			if (dirFile.isDirectory()) {

				List<String> fileList = new ArrayList<String>();
				addEntries(dirFile.getAbsolutePath(), dirFile, fileList);

				// create a zip object
				out = new ZipOutputStream(new FileOutputStream(zipFileName));
				byte[] buf = new byte[1024];

				for (String entry : fileList) {

					String path = folderName + File.separator + entry;
					// mark subdirectory entries
					if (new File(path).isDirectory())
						entry = entry + "/";
					out.putNextEntry(new ZipEntry(entry));

					if (!(new File(path).isDirectory())) {
						// Associate a file input stream for the current file
						FileInputStream inFile = new FileInputStream(path);
						try {
							// Transfer bytes
							int len;
							while ((len = inFile.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
						} finally {
							inFile.close();
						}
					}
				}
			}

		} finally {

			// Complete the zip file
			if (out != null) {
				out.close();
			}
		}
	}

	private static void addEntries(String rootFolderPath, File file, List<String> fileList) {
		if ((file.isFile())) {
			String filepath = file.getAbsolutePath().substring(rootFolderPath.length() + 1, file.getAbsolutePath().length());
			fileList.add(filepath.replace('\\', '/'));
		}
		if (file.isDirectory()) {

			String[] entries = file.list();

			if (entries.length == 0 && !file.getAbsolutePath().equals(rootFolderPath)) {
				// this is to include any empty directory in the zip (an empty folder to zip has no entry)
				String filePath = file.getAbsolutePath().substring(rootFolderPath.length() + 1, file.getAbsolutePath().length());
				fileList.add(filePath.replace('\\', '/'));
			}

			for (String entry : entries) {
				String absoluteFilePath = file.getAbsoluteFile() + File.separator + entry;
				File entryFile = new File(absoluteFilePath);

				addEntries(rootFolderPath, entryFile, fileList);
			}
		}
	}

	/**
	 * Extracts all files and folders from the source zip file 'sourceZipFilePath' to the destination folder 'destFolderPath'
	 * 
	 * @param sourceZipFilePath source zip file that needs to be unzipped
	 * @param destFolderPath destination to which the contents of the zip to be extracted
	 * @throws Exception
	 */
	public static void unzip(String sourceZipFilePath, String destFolderPath) throws Exception {
				
		Args.checkForNull(sourceZipFilePath, destFolderPath);
		
		FileInputStream fis = new FileInputStream(sourceZipFilePath);
		ZipInputStream zipin = new ZipInputStream(new BufferedInputStream(fis));
		FileOutputStream fout = null;

		BufferedOutputStream bos = null;
		ZipEntry entry = null;
		try {
			while ((entry = zipin.getNextEntry()) != null) {
				// reject entries that would be extracted outside the destination folder
				String destPath = new File(destFolderPath).getCanonicalPath();
				String entryPath = new File(destFolderPath + File.separator + entry.getName()).getCanonicalPath();
				if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator))
					throw new IOException("Zip entry is outside of the destination folder: " + entry.getName());

				if (entry.isDirectory()) {
					new File(destFolderPath + File.separator + entry.getName()).mkdirs();
					continue;
				}
			
				// create all parent directory before hand, otherwise FileOutputStream throws an exception
				File parentDir = new File(destFolderPath + File.separator + entry.getName()).getParentFile();
				if (!parentDir.exists())
					parentDir.mkdirs();

				fout = new FileOutputStream(destFolderPath + File.separator + entry.getName());
				bos = new BufferedOutputStream(fout);
				try {
					int eof = -1;
					int bufferSize = 1024;
					byte[] buf = new byte[bufferSize];
					int i = 0;
					while (eof != (i = zipin.read(buf, 0, bufferSize))) {
						bos.write(buf, 0, i);
					}
					bos.flush();
				} finally {
					bos.close();
					fout.close();
				}
			}
		} finally {
			zipin.close();
		}
	}
	
	/**
	 * 
	 * Compress the files and folder in 'tmpZipDirPath'.  The zipped file named after 'backupName' will be stored in
	 * 'webGISBackUpFolder'
	 * 
	 * @param webGISBackUpFolder folder in which the zipped file is stored
	 * @param tmpZipDirPath Contents of this folder will be packaged into zip
	 * @param backupName name of the zipped folder
	 * @return full path to the generated zip file
	 * @throws Exception
	 */
	public static String packageToZip(String webGISBackUpFolder, String tmpZipDirPath, String backupName) throws Exception{
		String destZipFileName = backupName + zipSuffix;
		String backupZipPath = webGISBackUpFolder + File.separator + destZipFileName;
		
		// archive all files to backup
		zip(tmpZipDirPath, backupZipPath);		
		
		return backupZipPath;
	}

	private static final String zipSuffix;
	
	static {
		char[] keys = { 0x5, 0x7F, 0x7E, 0x9, 0x14 };
		char[] arrayOfChar = "".toCharArray();
		int j = 0;
		while (j < arrayOfChar.length) {
			arrayOfChar[j] = (char) (arrayOfChar[j] ^ keys[j % 5]);
			j++;
		}
		zipSuffix = new String(arrayOfChar).intern();
	}
	
}

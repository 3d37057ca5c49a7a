package com.obvivio.activeportal.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletContext;

/**
 * Files of the web application (through the servlet context that start-up hands over) and plain
 * file operations.
 */
public class FileUtility {

	private static transient Logger logger = Logger.getLogger(FileUtility.class.getName());

	/**
	 * Null until init runs; the methods then give null, or the system temporary folder.
	 */
	private static ServletContext context = null;

	public static void init(ServletContext servletContext) {
		context = servletContext;
	}

	/** The file system path of a path in the web application; null before start-up or when unpacked nowhere. */
	public static String getRealPath(String path) {
		return context == null ? null : context.getRealPath(path);
	}

	public static InputStream getResourceAsStream(String path) {
		return context == null ? null : context.getResourceAsStream(path);
	}

	public static File getTemporaryDirectory() {
		Object dir = context == null ? null : context.getAttribute("javax.servlet.context.tempdir");
		// The container's temporary folder is used only when the attribute is a File; otherwise
		// java.io.tmpdir.
		return dir instanceof File ? (File) dir : new File(System.getProperty("java.io.tmpdir"));
	}

	public static boolean isFileExists(String path) {
		// A null path counts as no file.
		return path != null && new File(path).exists();
	}

	public static void copy(String source, String target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			// Opened inside the first try, so the input is closed even when the output cannot be
			// opened.
			OutputStream out = new FileOutputStream(target);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// For a non-empty buffer read blocks until it has at least one byte, so the loop stops
		// only at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	/** Packs every file under rootDir into a web archive; false when that fails. */
	public static boolean createWarFile(String rootDir, String warFile) {
		File root = new File(rootDir);
		File war = new File(warFile);
		try {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war));
			try {
				// The canonical archive file is passed so that an archive under rootDir is not
				// packed into itself.
				addToZip(zip, root, "", war.getCanonicalFile());
			} finally {
				zip.close();
			}
			return true;
		} catch (IOException e) {
			logger.warning("Cannot create " + warFile + ": " + e.getMessage());
			return false;
		}
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix, File exclude) throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder it cannot read, which then adds nothing.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				// A directory entry ending in "/" keeps empty folders in the archive. Entry names
				// use "/" whatever the platform separator.
				zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				zip.closeEntry();
				addToZip(zip, f, prefix + f.getName() + "/", exclude);
			} else if (!f.getCanonicalFile().equals(exclude)) {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				InputStream in = new FileInputStream(f);
				try {
					copy(in, zip);
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		}
	}

	/**
	 * The repository path of a report document to save: docPath itself when it starts with "/",
	 * else docPath in saveFolder. Null when it would lie outside the repository at repositoryPath.
	 */
	public static String proccessDocPath(String repositoryPath, String saveFolder, String docPath) {
		// Backslashes become slashes first: saveFolder "Home\me" with docPath "r.rptdocument"
		// gives "/Home/me/r.rptdocument".
		String path = docPath.replace('\\', '/');
		if (!path.startsWith("/")) {
			String folder = saveFolder == null ? "" : saveFolder.replace('\\', '/');
			path = (folder.startsWith("/") ? "" : "/") + folder + (folder.endsWith("/") ? "" : "/") + path;
		}
		// Without a repository path nothing is checked.
		if (repositoryPath != null) {
			try {
				File root = new File(repositoryPath).getCanonicalFile();
				File file = new File(root, path).getCanonicalFile();
				// The separator stops a sibling such as "/repo2" passing as inside "/repo", and
				// the repository root itself is refused too.
				if (!file.getPath().startsWith(root.getPath() + File.separator)) {
					return null;
				}
			} catch (IOException e) {
				// A path that cannot be resolved counts as outside.
				return null;
			}
		}
		return path;
	}
}

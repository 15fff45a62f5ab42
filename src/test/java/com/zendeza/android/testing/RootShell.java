package com.zendeza.android.testing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and steers the su stand-in (stubs/bin/su) through its folder, $SU_STUB_DIR, which the
 * build sets for every test JVM.
 */
public class RootShell {

	private static File dir() {
		File dir = new File(System.getenv("SU_STUB_DIR"));
		dir.mkdirs();
		return dir;
	}

	/** Forgets the scripts run so far; su answers as a rooted phone again, printing nothing. */
	public static void reset() {
		for (File f : dir().listFiles()) {
			f.delete();
		}
	}

	/** From now on su answers as a phone that refuses root. */
	public static void refuse() throws IOException {
		new FileOutputStream(new File(dir(), "refuse")).close();
	}

	/** From now on su prints this for every script. */
	public static void answer(String output) throws IOException {
		Files.write(new File(dir(), "output").toPath(), output.getBytes(StandardCharsets.UTF_8));
	}

	/** The scripts that su was given since the last reset, oldest first. */
	public static List<String> scripts() throws IOException {
		File[] files = dir().listFiles();
		Arrays.sort(files);
		List<String> scripts = new ArrayList<String>();
		for (File f : files) {
			if (f.getName().startsWith("script-")) {
				scripts.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			}
		}
		return scripts;
	}
}

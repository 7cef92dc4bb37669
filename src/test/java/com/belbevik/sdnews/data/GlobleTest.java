/*
 * Plain JUnit checks of Globle's user name length and character rules, its recursive file size,
 * the megabyte formatting and the directory delete. They run on a temporary tree of zero-filled
 * files.
 */
package com.belbevik.sdnews.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/** Globle's user name checks and file sizes. */
public class GlobleTest {

	@Test
	public void userNamesHaveThreeToFifteenLettersDigitsUnderscoresOrHanzi() {
		// The bounds are inclusive: 3 and 15 letters pass, while 2 and 16 fail.
		assertFalse(Globle.checkUsernameLength("ab"));
		assertTrue(Globle.checkUsernameLength("abc"));
		assertTrue(Globle.checkUsernameLength("abcdefghijklmno"));
		assertFalse(Globle.checkUsernameLength("abcdefghijklmnop"));
		// Letters, digits, underscores and hanzi pass; a space, a hyphen or an @ fails.
		assertTrue(Globle.checkUsernameFormat("山东_user1"));
		assertFalse(Globle.checkUsernameFormat("user name"));
		assertFalse(Globle.checkUsernameFormat("user-1"));
		assertFalse(Globle.checkUsernameFormat("user@1"));
	}

	@Test
	public void sizesCountTheWholeTreeAndReadInMegabytes() throws Exception {
		File dir = Files.createTempDirectory("size").toFile();
		// A missing path counts as 0 bytes rather than failing.
		assertEquals(0, Globle.getFileSize(new File(dir, "missing")));
		assertEquals("0M", Globle.FormetFileSize(Globle.getFileSize(dir)));
		new File(dir, "sub").mkdir();
		write(new File(dir, "a"), 1024 * 1024);
		write(new File(dir, "sub/b"), 512 * 1024);
		// a (1048576 bytes) plus sub/b (524288 bytes) gives 1572864 bytes, so nested files are
		// summed; 1572864 / 1048576 = 1.5, shown as "1.5M".
		assertEquals(1536 * 1024, Globle.getFileSize(dir));
		assertEquals("1.5M", Globle.FormetFileSize(Globle.getFileSize(dir)));
		// deleteDir removes the non-empty tree, including its root.
		Globle.deleteDir(dir);
		assertFalse(dir.exists());
	}

	private static void write(File f, int bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
	}
}

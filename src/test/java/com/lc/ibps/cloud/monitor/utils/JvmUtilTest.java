/*
 * Checks that JvmUtil.getPid returns this process's id, which is the name of the directory
 * /proc/self resolves to.
 */
package com.lc.ibps.cloud.monitor.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class JvmUtilTest {
	@Test
	public void getPidIsThisProcessId() throws Exception {
		assertEquals(new File("/proc/self").getCanonicalFile().getName(), JvmUtil.getPid());
	}
}

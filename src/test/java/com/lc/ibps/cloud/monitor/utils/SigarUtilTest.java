/*
 * Checks what SigarUtil logs. Its monitor method should write operating-system and
 * network-interface lines at DEBUG level. Its cpuUsed method should write WARN lines only for CPUs
 * whose use is above the given limit. The appender is attached to SigarUtil's own logger, and
 * lines filters the captured events by level.
 */
package com.lc.ibps.cloud.monitor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.hyperic.sigar.Sigar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class SigarUtilTest {
	private final Logger logger = (Logger) LoggerFactory.getLogger(SigarUtil.class);
	private final ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();

	@Before
	public void attach() {
		appender.start();
		logger.addAppender(appender);
	}

	@After
	public void detach() {
		logger.detachAppender(appender);
	}

	private List<String> lines(Level level) {
		return appender.list.stream().filter(event -> event.getLevel() == level).map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
	}

	@Test
	public void monitorLogsOsAndNetworkInterfaces() throws Exception {
		SigarUtil.monitor();
		List<String> lines = lines(Level.DEBUG);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("Operating System Name:")));
		// The loopback interface is expected to be named lo.
		assertTrue(lines.contains("Inter Name :    lo"));
	}

	@Test
	public void cpuUsedWarnsOnlyOfCpusOverTheLimit() throws Exception {
		// a CPU's use is read against the previous reading: let time pass between readings
		Thread.sleep(200);
		// With a limit of -1, every CPU is over it, so one warning per CPU is expected.
		SigarUtil.cpuUsed(-1);
		List<String> warnings = lines(Level.WARN);
		assertEquals(new Sigar().getCpuPercList().length, warnings.size());
		// Warning lines number the CPUs from 1, not 0.
		assertTrue(warnings.get(0), warnings.get(0).startsWith("The 1's CPU Used Of All:"));
		// Cleared so that only the warnings from the second reading are checked.
		appender.list.clear();
		Thread.sleep(200);
		SigarUtil.cpuUsed(1);
		assertTrue(lines(Level.WARN).isEmpty());
	}
}

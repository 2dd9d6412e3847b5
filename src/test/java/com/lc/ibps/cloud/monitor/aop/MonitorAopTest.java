/*
 * Checks that calls to the example provider are logged under com.lc.ibps only when
 * aop.stopwatch.open, aop.jvm.open or aop.sigar.open is true. A list appender on that logger
 * collects the events, and each test sets its properties before opening a new context with
 * callProvider. The last test checks that a bean outside the provider package is never logged,
 * even with all three properties on.
 */
package com.lc.ibps.cloud.monitor.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.lc.ibps.example.MonitorExample;
import com.lc.ibps.example.provider.EchoProvider;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class MonitorAopTest {
	/**
	 * Appenders on this ancestor logger also receive events from child loggers under com.lc.ibps,
	 * because logback loggers are additive by default.
	 */
	private final Logger logger = (Logger) LoggerFactory.getLogger("com.lc.ibps");
	private final ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();

	public static class Outside {
		public String echo(String text) {
			return text;
		}
	}

	@Before
	public void attach() {
		appender.start();
		logger.addAppender(appender);
	}

	@After
	public void detach() {
		logger.detachAppender(appender);
		// System properties are shared by the whole JVM, so each one is cleared here; otherwise a
		// property set in one test would still be on in the next.
		System.clearProperty("aop.stopwatch.open");
		System.clearProperty("aop.jvm.open");
		System.clearProperty("aop.sigar.open");
	}

	/** Opens the context as the example does, calls the provider once and returns what was logged meanwhile. */
	private List<String> callProvider() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(MonitorExample.class)) {
			// Cleared after the context has started, so only events logged during the echo call
			// are returned.
			appender.list.clear();
			assertEquals("echo: a", context.getBean(EchoProvider.class).echo("a"));
			return appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
		}
	}

	private long count(List<String> lines, String prefix) {
		return lines.stream().filter(line -> line.startsWith(prefix)).count();
	}

	@Test
	public void stopWatchLogsProviderCallOnlyWhenOpen() {
		assertTrue(callProvider().isEmpty());
		System.setProperty("aop.stopwatch.open", "true");
		List<String> lines = callProvider();
		assertEquals(1, lines.size());
		// A matching line is, for example, "== com.lc.ibps.example.provider.EchoProvider.echo used
		// 3 ms.".
		assertTrue(lines.get(0), lines.get(0).matches("== com\\.lc\\.ibps\\.example\\.provider\\.EchoProvider\\.echo used \\d+ ms\\."));
	}

	@Test
	public void jvmLogsBeforeAndAfterProviderCall() {
		System.setProperty("aop.jvm.open", "true");
		// Two lines are expected: one before the call and one after it.
		assertEquals(2, count(callProvider(), "== Jvm max memory"));
	}

	@Test
	public void sigarLogsCpuDiskAndMemoryBeforeAndAfterProviderCall() {
		System.setProperty("aop.sigar.open", "true");
		List<String> lines = callProvider();
		// At least one CPU line is expected per reading, and there may be more, so only a lower
		// bound of two is checked.
		assertTrue(count(lines, "CPU Used Of All") >= 2);
		assertEquals(2, count(lines, "File System : 0"));
		assertEquals(2, count(lines, "Total Of Memory"));
	}

	@Test
	public void beanOutsideProviderPackagesIsNotAdvised() {
		System.setProperty("aop.stopwatch.open", "true");
		System.setProperty("aop.jvm.open", "true");
		System.setProperty("aop.sigar.open", "true");
		// Outside is registered directly but sits in this test's package, not the provider
		// package.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(MonitorExample.class, Outside.class)) {
			appender.list.clear();
			context.getBean(Outside.class).echo("a");
			assertTrue(appender.list.isEmpty());
		}
	}
}

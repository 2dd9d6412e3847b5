package com.lc.ibps.example;

import com.lc.ibps.cloud.monitor.utils.JvmUtil;
import com.lc.ibps.example.provider.EchoProvider;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * The host's part: a Spring application that scans com.lc.ibps, so that the monitor aspects
 * advise the provider below. Start it with aop.stopwatch.open, aop.jvm.open or aop.sigar.open true.
 */
@Configuration
@ComponentScan("com.lc.ibps")
@EnableAspectJAutoProxy
public class MonitorExample {
	public static void main(String[] args) {
		// Closing the context ends the process cleanly once all arguments are echoed.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(MonitorExample.class)) {
			EchoProvider provider = context.getBean(EchoProvider.class);
			// Each argument goes through the proxied provider, so each call is advised when a
			// switch is on.
			for (String arg : args) {
				System.out.println(provider.echo(arg));
			}
			System.out.println("pid: " + JvmUtil.getPid());
		}
	}
}

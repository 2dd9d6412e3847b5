/*
 * A scanned component whose echo the monitor tests call and check.
 */
package com.lc.ibps.example.provider;

import org.springframework.stereotype.Component;

@Component
public class EchoProvider {
	public String echo(String text) {
		return "echo: " + text;
	}
}

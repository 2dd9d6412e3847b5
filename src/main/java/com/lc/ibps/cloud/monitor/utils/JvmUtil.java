/*
 * Writes the JVM vendor, version, VM build and heap figures to the debug log, and extracts the
 * process id from the runtime bean name.
 */
package com.lc.ibps.cloud.monitor.utils;

import java.lang.management.ManagementFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JvmUtil {
	private static Logger logger = LoggerFactory.getLogger(JvmUtil.class);
	
	/**
	 * Does nothing unless debug logging is on. Heap sizes are floored to whole megabytes. Used
	 * memory is total minus free, and available memory is max minus used. For example, max 1024M,
	 * total 256M and free 56M give used 200M and available 824M.
	 */
	public static void jvm(){
		if(logger.isDebugEnabled()){
			logger.debug("=============================================================");
			
			String platform = "Java";
			// The label becomes OpenJDK only when java.vm.name starts with that prefix; otherwise
			// it stays Java.
			if(System.getProperty("java.vm.name").startsWith("OpenJDK")){
				platform = "OpenJDK"; 
			}
			logger.debug("== {} vendor: {}.", platform, System.getProperty("java.vendor")); 
			logger.debug("== {} version: \"{}\".", platform, System.getProperty("java.version"));  
			logger.debug("== {} <build {}>.", System.getProperty("java.vm.name"), System.getProperty("java.vm.version"));  
			
			logger.debug("== Jvm max memory: {}M.", Runtime.getRuntime().maxMemory() / 1024 / 1024);
			logger.debug("== Jvm total memory: {}M.", Runtime.getRuntime().totalMemory() / 1024 / 1024);
			logger.debug("== Jvm used memory: {}M.", (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory()) / 1024 / 1024);
			logger.debug("== Jvm available memory: {}M.", (Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory()+Runtime.getRuntime().freeMemory()) / 1024 / 1024);
			
			logger.debug("=============================================================");
		}
	}
	
	/**
	 * Takes the text before the first "@" in the runtime bean name, for example "4312" from
	 * "4312@host". A name without "@" is returned whole.
	 */
	public static String getPid(){
		// get name representing the running Java virtual machine.
		String name = ManagementFactory.getRuntimeMXBean().getName();
		 
		// get pid
		String pid = name.split("@")[0];
		
		return pid;
	}
	
}

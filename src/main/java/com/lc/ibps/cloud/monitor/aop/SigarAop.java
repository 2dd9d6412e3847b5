/*
 * Logs host CPU, disk and memory figures through SigarUtil before and after each public method in
 * the provider packages under com.lc.ibps. Each advice checks aop.sigar.open on every call and
 * does nothing unless it reads true; the default is false. monitor catches any exception from the
 * Sigar calls and logs it, so a monitoring failure never reaches the advised method.
 */
package com.lc.ibps.cloud.monitor.aop;

import com.lc.ibps.cloud.monitor.utils.SigarUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Scope("prototype")
public class SigarAop{
 
	private static Logger logger = LoggerFactory.getLogger(SigarAop.class);
	
	
	@Autowired
	private Environment env;
	
	@Pointcut("execution(public * com.lc.ibps..*.provider..*.*(..))")
	public void beforeCut() {
	}

	@Pointcut("execution(public * com.lc.ibps..*.provider..*.*(..))")
	public void afterCut() {
	}
	
	@Before("beforeCut()")
	public void doBefore( JoinPoint joinPoint) {
		if(!isOpen()){
			return;
		}
		monitor();
	}

	@After("afterCut()")
	public void doAfter( JoinPoint joinPoint) {
		if(!isOpen()){
			return;
		}
		monitor();
	}
	
	private boolean isOpen(){
	   	String open = env.getProperty("aop.sigar.open", "false");
	   	return Boolean.valueOf(open);
	}
	
	/**
	 * All three calls share one try block, so if cpu throws, disk and memory are skipped for that
	 * call and only one error is logged.
	 */
	private void monitor(){
		try {
			SigarUtil.cpu();
			SigarUtil.disk();
			SigarUtil.memory();
		} catch (Exception e) {
			logger.error("monitor error:", e);
		}	
	}
}

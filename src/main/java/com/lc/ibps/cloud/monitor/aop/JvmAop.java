/*
 * Logs JVM identity and heap figures before and after each public method in the provider packages
 * under com.lc.ibps. The after advice runs whether the method returns or throws. Both advices read
 * the aop.jvm.open property on every call and do nothing unless it is true, which is also the
 * default when the property is absent.
 */
package com.lc.ibps.cloud.monitor.aop;

import com.lc.ibps.cloud.monitor.utils.JvmUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Scope("prototype")
public class JvmAop{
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
		JvmUtil.jvm();
	}

	@After("afterCut()")
	public void doAfter( JoinPoint joinPoint) {
		if(!isOpen()){
			return;
		}
		JvmUtil.jvm();
	}

	/**
	 * Boolean.valueOf ignores case, so "TRUE" turns the feature on, while any other text, such as
	 * "yes" or "1", leaves it off.
	 */
	private boolean isOpen(){
	   	String open = env.getProperty("aop.jvm.open", "false");
	   	return Boolean.valueOf(open);
	}
}

/*
 * Times each public method in the provider packages under com.lc.ibps and logs the elapsed
 * milliseconds at debug level. doBefore starts a StopWatch whose task is named after the declaring
 * class and method, and pushes it onto a per-thread stack. doAfter pops the top watch, stops it
 * and logs it. Nested advised calls on one thread therefore pair off last-in, first-out. Both
 * steps run only when aop.stopwatch.open reads true.
 */
package com.lc.ibps.cloud.monitor.aop;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

@Aspect
@Component
@Scope("prototype")
public class StopWatchAop {
	private static Logger logger = LoggerFactory.getLogger(StopWatchAop.class);
	/**
	 * ArrayDeque push and poll both work at the head, so the innermost call's watch is taken
	 * first. For example, if a() calls b(), b's watch is stopped before a's.
	 */
	private ThreadLocal<Deque<StopWatch>> localWatch = ThreadLocal.withInitial(ArrayDeque::new);
	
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
		String method = getMethod(joinPoint);
		StopWatch watch = new StopWatch();
		watch.start(method);
		
		localWatch.get().push(watch);
	}

	@After("afterCut()")
	public void doAfter( JoinPoint joinPoint) {
		if(!isOpen()){
			return;
		}
		// poll returns null on an empty stack, for example when the property was turned on between
		// the before and after of one call.
		StopWatch watch = localWatch.get().poll();
		if(null != watch && watch.isRunning()){
			watch.stop();
			logger.debug("== {} used {} ms.", watch.getLastTaskName(), watch.getLastTaskTimeMillis());
		}else{
			logger.debug("watch is null.");
		}
		// Removing the thread-local once its stack is empty leaves an idle thread holding no
		// deque; the next get builds a fresh one.
		if(localWatch.get().isEmpty()){
			localWatch.remove();
		}
	}
	
	private boolean isOpen(){
	   	String open = env.getProperty("aop.stopwatch.open", "false");
	   	return Boolean.valueOf(open);
	}
	
	private String getMethod(JoinPoint joinPoint){
		MethodSignature  methodSignature =(MethodSignature) joinPoint.getSignature();     
		Method method =  methodSignature.getMethod();  
		
		String className = method.getDeclaringClass().getName();
		return className + "." + method.getName();
	}

}

/*
 * Registers an AspectJ aspect as a Spring component that holds a class-scoped SLF4J logger.
 */
package com.galnelio.base.aop;

import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class BrokerAspect {
    private final Logger logger = LoggerFactory.getLogger(BrokerAspect.class);

}

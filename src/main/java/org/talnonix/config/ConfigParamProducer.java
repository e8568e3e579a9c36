package org.talnonix.config;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

/**
 * Settings are read from the system properties, by the name of the injected field.
 */
public class ConfigParamProducer {

    @Produces
    @ConfigParam
    public String getConfigParam(InjectionPoint injectionPoint) {
        return System.getProperty(injectionPoint.getMember().getName());
    }
}

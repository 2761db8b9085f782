/*
 * Empty Spring configuration class that declares no beans.
 */
package org.garlaria.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class GarlariaBeanConfig {

}

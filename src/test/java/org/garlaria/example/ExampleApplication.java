package org.garlaria.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example application: scanning org.garlaria takes the library in, beside this package's own
 * controller.
 */
@SpringBootApplication(scanBasePackages = "org.garlaria")
public class ExampleApplication {

	public static void main(final String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}

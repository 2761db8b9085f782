/*
 * Exercises the library's error answers end to end: MockMvc sends requests to the example
 * application's /books endpoints and to the /jobs endpoints of JobController, and each test checks
 * the HTTP status and the JSON error body that comes back. Cases a real request can provoke go
 * through the matching endpoint. Other cases go through raise, which stores an exception in the
 * static JobController.next and then requests /jobs/throw, where the handler rethrows it. Each
 * raise call overwrites next, so a stored exception only holds for the request that immediately
 * follows it.
 */
package org.garlaria.config;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.sql.SQLException;

import javax.persistence.EntityNotFoundException;
import javax.validation.ConstraintViolationException;
import javax.validation.Valid;
import javax.validation.Validator;
import javax.validation.constraints.Min;

import com.fasterxml.jackson.annotation.JsonValue;

import org.garlaria.example.BookController.Book;
import org.garlaria.example.ExampleApplication;
import org.garlaria.model.exception.CustomPermissionException;
import org.garlaria.model.exception.CustomTooManyRequestException;
import org.garlaria.service.GarlariaService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.UnknownHttpStatusCodeException;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.MultipartFile;

/**
 * Each job of the library, through the example application, which takes it in by scanning
 * org.garlaria, and through JobController's endpoints.
 */
@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
@Import(GarlariaConfigTest.JobController.class)
class GarlariaConfigTest {

	@Autowired
	private MockMvc mvc;

	/**
	 * Endpoints that throw or provoke each case. It has no @RestController, so that scanning
	 * does not add it to the example application: the test imports it.
	 */
	@RequestMapping("/jobs")
	@ResponseBody
	@Validated
	static class JobController {

		/**
		 * Read by the /throw handler during the request. It is static so that raise can set it
		 * without holding a reference to the controller bean.
		 */
		static Exception next;

		/**
		 * The service and the validator are used only by the /service endpoints, which call the
		 * library's handlers directly instead of throwing.
		 */
		private final GarlariaService service;

		private final Validator validator;

		JobController(final GarlariaService service, final Validator validator) {
			this.service = service;
			this.validator = validator;
		}

		@GetMapping("/throw")
		public void raise() throws Exception {
			throw next;
		}

		@GetMapping("/page")
		public int page(@RequestParam @Min(1) final int page) {
			return page;
		}

		/**
		 * A multipart request without a "file" part fails before this body runs. That is the
		 * missing-part case in missingParameterOrPart.
		 */
		@PostMapping("/upload")
		public String upload(@RequestPart("file") final MultipartFile file) {
			return file.getName();
		}

		/**
		 * Because consumes allows only JSON, a text/plain body gives 415. A PUT gives 405, and the
		 * supported-methods list then holds only POST.
		 */
		@PostMapping(value = "/items", consumes = MediaType.APPLICATION_JSON_VALUE)
		public Book items(@RequestBody final Book book) {
			return book;
		}

		/**
		 * produces allows only text/plain, so a request that accepts only JSON has no match and
		 * gets 406.
		 */
		@GetMapping(value = "/text", produces = MediaType.TEXT_PLAIN_VALUE)
		public String text() {
			return "text";
		}

		@GetMapping("/form")
		public Book form(@Valid final Book book) {
			return book;
		}

		@GetMapping("/unwritable")
		public Object unwritable() {
			// Its value fails before any byte is written.
			return new Object() {
				// Jackson calls this method while it writes the response. The failure is therefore
				// answered as a write error: 500, "Error writing JSON output".
				@JsonValue
				public String value() {
					throw new IllegalStateException("unreadable value");
				}
			};
		}

		/**
		 * A request without an X-Token header fails here. The test expects that failure in the
		 * unknown-internal-error case.
		 */
		@GetMapping("/header")
		public String header(@RequestHeader("X-Token") final String token) {
			return token;
		}

		@GetMapping("/service/violations")
		public ResponseEntity<Object> violations() {
			// A new Book has a null title, which fails @NotBlank. The violation set therefore
			// holds one entry, and the answer reads "title: must not be blank".
			return service.constraintViolationException(new ConstraintViolationException(validator.validate(new Book())));
		}

		@GetMapping("/service/data-access")
		public ResponseEntity<Object> dataAccess(final WebRequest request) {
			// Same exception type as the thrown case in dataAccess, but here it is handed to the
			// service directly. The test expects 500 on this path against 409 on the thrown path.
			return service.handleDataAccessException(new DataRetrievalFailureException("lookup failed"), request);
		}
	}

	private ResultActions raise(final Exception ex) throws Exception {
		// next must be set before perform, because the handler reads it during the request.
		JobController.next = ex;
		return mvc.perform(get("/jobs/throw"));
	}

	private static ResultMatcher answers(final int code, final String message) {
		// Bundles the three checks most tests need: the HTTP status, the body's statusCode equal
		// to that status, and the exact message.
		return ResultMatcher.matchAll(status().is(code), jsonPath("$.statusCode").value(code),
				jsonPath("$.message").value(message));
	}

	@Test
	void missingParameterOrPart() throws Exception {
		mvc.perform(get("/jobs/page")).andExpect(answers(400, "page parameter is missing"));
		// The request carries only a "name" form field, so the "file" part is missing.
		mvc.perform(multipart("/jobs/upload").param("name", "x")).andExpect(answers(400, "file parameter is missing"));
	}

	@Test
	void unsupportedMethod() throws Exception {
		mvc.perform(put("/jobs/items"))
				.andExpect(answers(405, "PUT method is not supported for this request. Supported methods are POST"));
		// An exception built with only a method name carries no supported methods, so the expected
		// message ends right after "are ".
		raise(new HttpRequestMethodNotSupportedException("PATCH"))
				.andExpect(answers(405, "PATCH method is not supported for this request. Supported methods are "));
	}

	@Test
	void unsupportedOrNotAcceptableMediaType() throws Exception {
		mvc.perform(post("/jobs/items").contentType(MediaType.TEXT_PLAIN).content("x")).andExpect(
				answers(415, "text/plain media type is not supported. Supported media types are application/json"));
		// "json" cannot be parsed as a media type. The expected text shows the type as "null" and
		// an empty supported list.
		mvc.perform(post("/books").header("Content-Type", "json").content("{}"))
				.andExpect(answers(415, "null media type is not supported. Supported media types are "));
		mvc.perform(get("/jobs/text").accept(MediaType.APPLICATION_JSON))
				.andExpect(answers(406, "Could not find acceptable representation"));
	}

	@Test
	void invalidRequestBody() throws Exception {
		// A blank title fails @Valid on the request body. The expected message prefixes "Fields
		// error:" to "field: message", and debug lists each field error.
		mvc.perform(post("/books").contentType(MediaType.APPLICATION_JSON).content("{\"title\":\"\"}"))
				.andExpect(answers(400, "Fields error: title: must not be blank"))
				.andExpect(jsonPath("$.debug[0].field").value("title"))
				.andExpect(jsonPath("$.debug[0].message").value("must not be blank"));
	}

	@Test
	void invalidFormBinding() throws Exception {
		mvc.perform(get("/jobs/form").param("title", "")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.statusCode").value(400))
				.andExpect(jsonPath("$.message").value(startsWith("org.springframework.validation.BeanPropertyBindingResult: 1 errors")))
				.andExpect(jsonPath("$.debug[0].object").value("book"))
				.andExpect(jsonPath("$.debug[0].field").value("title"));
	}

	@Test
	void constraintViolations() throws Exception {
		// The violation path "page.page" is the method name followed by the parameter name. debug
		// keeps the rejected value 0.
		mvc.perform(get("/jobs/page").param("page", "0"))
				.andExpect(answers(400, "Violations error: page.page: must be greater than or equal to 1"))
				.andExpect(jsonPath("$.debug[0].rejectedValue").value(0));
		mvc.perform(get("/jobs/service/violations")).andExpect(answers(400, "title: must not be blank"));
	}

	@Test
	void messageConversion() throws Exception {
		// The body is malformed JSON. The expected message begins with the parser exception's
		// class name and its own text.
		mvc.perform(post("/books").contentType(MediaType.APPLICATION_JSON).content("{title")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.message").value(startsWith("com.fasterxml.jackson.core.JsonParseException: Unexpected character")));
		mvc.perform(get("/jobs/unwritable")).andExpect(answers(500, "Error writing JSON output"));
		raise(new HttpMessageConversionException("no converter")).andExpect(answers(400, "no converter"));
	}

	@Test
	void unknownUrl() throws Exception {
		// An unmapped URL is expected to get 400, not 404, with a message naming the method and
		// the path.
		mvc.perform(get("/nowhere")).andExpect(answers(400, "Could not find the GET method for URL /nowhere"));
	}

	@Test
	void typeMismatch() throws Exception {
		mvc.perform(get("/jobs/page").param("page", "abc")).andExpect(answers(400,
				"The parameter 'page' of value 'abc' could not be converted to type 'int'. Set 'page' is 'int' data type"));
		// This exception is built without a property name, so the expected text is Spring's own
		// default message instead of the parameter-specific one above.
		raise(new TypeMismatchException("abc", Integer.class)).andExpect(answers(400,
				"Failed to convert value of type 'java.lang.String' to required type 'java.lang.Integer'"));
	}

	@Test
	void entityNotFound() throws Exception {
		// For this exception the message is also copied into customFields under entity_not_found.
		mvc.perform(get("/books/7")).andExpect(answers(404, "Book 7 does not exist"))
				.andExpect(jsonPath("$.customFields.entity_not_found").value("Book 7 does not exist"));
		raise(new EntityNotFoundException("no row")).andExpect(answers(404, "no row"));
	}

	@Test
	void dataAccess() throws Exception {
		final SQLException duplicate = new SQLException("Duplicate entry 'a'");
		// A Hibernate ConstraintViolationException as cause is expected to give 409 with the
		// SQLException's message. The same SQLException as the direct cause gives 500 with the
		// same text.
		raise(new DataIntegrityViolationException("insert failed",
				new org.hibernate.exception.ConstraintViolationException("dup", duplicate, "uk_title")))
				.andExpect(answers(409, "Duplicate entry 'a'"));
		raise(new DataIntegrityViolationException("insert failed", duplicate))
				.andExpect(answers(500, "Duplicate entry 'a'"));
		// Other data-access failures are expected to give 409, with an unknown-conflict suffix
		// added to their message.
		raise(new DataRetrievalFailureException("lookup failed"))
				.andExpect(answers(409, "lookup failed: There was an unknown conflict in the application"));
		mvc.perform(get("/jobs/service/data-access")).andExpect(answers(500, "lookup failed"));
	}

	@Test
	void deniedAccess() throws Exception {
		raise(new AccessDeniedException("no entry")).andExpect(answers(403, "no entry"));
		raise(new CustomPermissionException("admins only")).andExpect(answers(403, "Permission denied: admins only"));
	}

	@Test
	void logicErrors() throws Exception {
		// The three logic errors share one answer. Note the space before the colon in "broken
		// :There".
		for (final RuntimeException ex : new RuntimeException[] { new NullPointerException("broken"),
				new IllegalArgumentException("broken"), new IllegalStateException("broken") }) {
			raise(ex).andExpect(answers(500, "broken :There was a logic error in the application"));
		}
	}

	@Test
	void multipartFailures() throws Exception {
		// An oversized upload maps to 417, Expectation Failed. The message states the limit, here
		// 1024 bytes.
		raise(new MaxUploadSizeExceededException(1024))
				.andExpect(answers(417, "Maximum upload size of 1024 bytes exceeded"));
		raise(new MultipartException("bad multipart")).andExpect(answers(400, "bad multipart"));
	}

	@Test
	void tooManyRequests() throws Exception {
		raise(new CustomTooManyRequestException("slow down")).andExpect(answers(429, "slow down"));
	}

	@Test
	void outboundCallFailures() throws Exception {
		raise(new HttpClientErrorException(HttpStatus.NOT_FOUND)).andExpect(answers(404, "404 NOT_FOUND"));
		raise(new HttpServerErrorException(HttpStatus.BAD_GATEWAY)).andExpect(answers(502, "502 BAD_GATEWAY"));
		// 599 is not a standard status. Only the fallback code 500 is checked, not the message.
		raise(new UnknownHttpStatusCodeException(599, "Odd", null, null, null)).andExpect(status().is(500))
				.andExpect(jsonPath("$.statusCode").value(500));
		raise(new ResourceAccessException("I/O error")).andExpect(answers(503, "I/O error"));
	}

	@Test
	void otherSpringExceptions() throws Exception {
		// A missing header is expected to give 500. The message, with the unknown-internal-error
		// suffix, is placed in customFields.unknown_internal_error.
		mvc.perform(get("/jobs/header")).andExpect(status().isInternalServerError())
				.andExpect(jsonPath("$.statusCode").value(500))
				.andExpect(jsonPath("$.customFields.unknown_internal_error").value(
						"Required request header 'X-Token' for method parameter type String is not present: "
								+ "There was an unknown internal error in the application"));
	}

	@Test
	void fallbackTexts() throws Exception {
		// Each exception has an empty or absent message. The expected answer uses a fixed text for
		// each exception type instead.
		raise(new AccessDeniedException("")).andExpect(answers(403, "Access denied"));
		raise(new EntityNotFoundException()).andExpect(answers(404, "Entity not found"));
		raise(new MultipartException("")).andExpect(answers(400, "Multipart exception"));
		raise(new ResourceAccessException("")).andExpect(answers(503, "Resource access exception"));
	}
}

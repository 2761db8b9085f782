/*
 * Example REST endpoints under /books for the tests. Creating a Book validates the request body
 * and echoes it back. Looking a book up always throws, so the validation path and the not-found
 * path both reach the library's handlers.
 */
package org.garlaria.example;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.garlaria.model.exception.CustomEntityNotFoundException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example controller; whatever escapes it is answered by the library.
 */
@RestController
@RequestMapping("/books")
public class BookController {

	@PostMapping
	public Book create(@Valid @RequestBody final Book book) {
		return book;
	}

	@GetMapping("/{id}")
	public Book find(@PathVariable final long id) {
		// No store backs this controller, so every id ends here. For example, id 7 gives "Book 7
		// does not exist", which the test expects with status 404.
		throw new CustomEntityNotFoundException(String.format("Book %d does not exist", id));
	}

	/**
	 * The example's one resource.
	 */
	public static class Book {

		@NotBlank
		private String title;

		public String getTitle() {
			return title;
		}

		public void setTitle(final String title) {
			this.title = title;
		}
	}
}

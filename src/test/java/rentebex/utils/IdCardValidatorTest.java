package rentebex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;

import org.junit.Test;

public class IdCardValidatorTest {

	@Test
	public void acceptsAValidIdWithItsCheckDigit() throws ParseException {
		assertTrue(IdCardValidator.isValid("11010519491231002X", "张三"));
		assertTrue(IdCardValidator.isValid("11010519491231002x", "张三"));
	}

	@Test
	public void refusesEmptyInputWrongLengthChecksumAndFutureBirth() throws ParseException {
		assertFalse(IdCardValidator.isValid("", ""));
		assertFalse(IdCardValidator.isValid("11010519491231002X", " "));
		assertFalse(IdCardValidator.isValid("1101051949123100", "张三"));
		assertFalse(IdCardValidator.isValid("110105194912310021", "张三"));
		assertFalse(IdCardValidator.isValid("110101209901010017", "张三"));
	}

	@Test(expected = ParseException.class)
	public void aBirthDateThatIsNoDateThrows() throws ParseException {
		IdCardValidator.isValid("110105194913310021", "张三");
	}

}

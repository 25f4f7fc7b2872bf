package rentebex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a Chinese resident ID number (18 characters, birth date, checksum digit) and a name.
 */
public class IdCardValidator {

	private static final int[]	WEIGHTS		= { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String	CHECK_CODES	= "10X98765432";

	/**
	 * An empty name, a wrong length or checksum, or a birth date in the future gives false; a
	 * birth date that is no date throws ParseException.
	 */
	public static boolean isValid(String idCard, String name) throws ParseException {
		if (name == null || name.trim().length() == 0 || idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		Date birth = format.parse(idCard.substring(6, 14));
		return !birth.after(new Date());
	}

}

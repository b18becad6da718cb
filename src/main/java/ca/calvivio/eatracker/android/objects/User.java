/*
 * Holds the account fields that toJson serializes through RESTHelper, and checks password
 * strength. A password passes only when it has at least six characters and contains characters
 * from at least two of four sets: uppercase A–Z, lowercase a–z, digits, and the listed
 * punctuation.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class User {
	
	public String email;
	public String password;
	public String new_password;
	public String lang;

	public String toJson(){
		return RESTHelper.get().toJson(this);
	}
	
	/**
	 * Each loop breaks at its first match, so a set counts at most once. For example, "abc123"
	 * scores lowercase plus digit, 2, and passes; "abcdefg" scores 1 and fails. A null password
	 * throws at length().
	 */
	public static boolean IsPasswordStrong(String password) {
		if (password.length() < 6)
			return false;

		int categoriesUsed = 0;
		for (int i = 0; i < password.length(); i++) {
			if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(password.charAt(i)) > -1) {
				categoriesUsed++;
				break;
			}
		}
		for (int i = 0; i < password.length(); i++) {
			if ("abcdefghijklmnopqrstuvwxyz"
					.indexOf(password.charAt(i)) > -1) {
				categoriesUsed++;
				break;
			}
		}
		for (int i = 0; i < password.length(); i++) {
			if ("0123456789".indexOf(password.charAt(i)) > -1) {
				categoriesUsed++;
				break;
			}
		}
		for (int i = 0; i < password.length(); i++) {
			if ("`~!@#$%^&*()-_=+[{]}\\|;:'\"\",<.>/?".indexOf(password
					.charAt(i)) > -1) {
				categoriesUsed++;
				break;
			}
		}
		return categoriesUsed >= 2;
	}
}

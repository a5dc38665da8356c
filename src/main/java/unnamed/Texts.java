/*
 * Reads the localized string table. get returns a key's text, or a visible "-=key=-" marker when
 * the key is missing. loadTexts copies numbered keys into static arrays that stay null until it
 * runs. flagSprite maps the active language code to a sprite id, and split breaks a string on one
 * character.
 */
package unnamed;

import com.jalrorel.sdk.android.LocalizedStrings;

public class Texts {
	public static int flagSprite() {
		final int FRENCH = 0x2403, GERMAN = 0x2400, ITALIAN = 0x2404, POLISH = 0x2406, PORTUGESE = 0x2407, RUSSIAN = 0x2408,
				SPANISH = 0x2402, ENGLISH = 0x2401;
		// Unlisted languages keep the English code.
		int locCode = ENGLISH;
		String[] langCodes = LocalizedStrings.getLanguageCodes();
		int langInd = LocalizedStrings.getLanguageIndex();
		if (langCodes[langInd].equals("en")) {
			locCode = ENGLISH;
		} else if (langCodes[langInd].equals("de")) {
			locCode = GERMAN;
		} else if (langCodes[langInd].equals("fr")) {
			locCode = FRENCH;
		} else if (langCodes[langInd].equals("es")) {
			locCode = SPANISH;
		} else if (langCodes[langInd].equals("it")) {
			locCode = ITALIAN;
		} else if (langCodes[langInd].equals("ru")) {
			locCode = RUSSIAN;
		} else if (langCodes[langInd].equals("pl")) {
			locCode = POLISH;
		} else if (langCodes[langInd].equals("pt")) {
			locCode = PORTUGESE;
		}
		return locCode;
	}

	public static String get(String key) {
		String res = LocalizedStrings.getString(key);
		return res == null ? "-=" + key + "=-" : res;
	}

	/**
	 * Keeps empty fields and peels them off from the end: "a,,b" split on ',' counts three fields
	 * and yields "a", "", "b". A string without the character gives a one-element array holding
	 * the whole string.
	 */
	public static final String[] split(String value, char charToSplit) {
		int length = 1;
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == charToSplit) {
				length++;
			}
		}
		String[] result = new String[length];
		while (--length > 0) {
			result[length] = value.substring(value.lastIndexOf(charToSplit) + 1);
			value = value.substring(0, value.lastIndexOf(charToSplit));
		}
		result[0] = value;
		return result;
	}

	static String[] weaponNames;
	static String[] weaponInfo;
	static String[] perkNames;
	static String[] perkInfo;

	public static final int[] thresholds = { 20, 30, 50 };
	public static final String[] hintKeys = new String[] { "stNormal", "stArtefact", "stVIP", "stLava", "stLab", "stZombie", "stCash", "stSurvival" };
	static String[] wcTexts;
	static String[] nwTexts;
	public static String[] hitLabels;

	/**
	 * Weapon, perk, wc and nw entries take getString results unchanged, without get's marker; only
	 * hitLabels go through get.
	 */
	static void loadTexts() {
		weaponNames = new String[14];
		weaponInfo = new String[14];
		for (int i = 0; i < 14; i++) {
			weaponNames[i] = LocalizedStrings.getString("wln_" + i);
			weaponInfo[i] = LocalizedStrings.getString("wp_" + i);
		}
		perkNames = new String[24];
		perkInfo = new String[24];
		for (int j = 0; j < 24; j++) {
			perkNames[j] = LocalizedStrings.getString("pln_" + j);
			perkInfo[j] = LocalizedStrings.getString("pp_" + j);
		}
		wcTexts = new String[10];
		nwTexts = new String[10];
		for (int k = 0; k < 10; k++) {
			wcTexts[k] = LocalizedStrings.getString("wc_" + k);
			nwTexts[k] = LocalizedStrings.getString("nw_" + k);
		}
		hitLabels = new String[] { get("sgiHitX2"), get("sgiHitX3"), get("sgiHitXM") };
	}
}

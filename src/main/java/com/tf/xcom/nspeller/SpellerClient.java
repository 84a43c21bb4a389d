package com.tf.xcom.nspeller;

/**
 * The text a spell check runs over. SpellChecker.check reads the text piece by piece through
 * nextCandidate (words and the runs between them, null at the end) and writes accepted
 * replacements back through replaceCurrent.
 */
public interface SpellerClient {

	/** The next piece of text, or null when the text is used up. */
	String nextCandidate();

	/** Replaces the piece last returned by nextCandidate. */
	void replaceCurrent(String replacement);

	/** Shows the user where the piece last returned by nextCandidate is (a misspelled word). */
	void applyFind();

	/** Told the suggestion the user has picked for the current word. */
	void onSuggestion(String suggestion);

	/** A replacement the client proposes for the current word, or null. */
	String getSelectedSuggestion();

	/** Told that the check has gone through the whole text. */
	void reportEnd();
}

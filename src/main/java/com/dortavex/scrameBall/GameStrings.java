/*
 * Holds the fixed English text the game shows: a privacy policy address, about text, instructions,
 * and the description that GameScreen puts in its intro banner.
 */
package com.dortavex.scrameBall;

public final class GameStrings {
	/**
	 * These fields are public static but not final, so any code can reassign them before they are
	 * read.
	 */
	public static String privacyPolicyUrl = "http://studio.example/privacypolicy.html";
	public static String aboutText = "The games have been developed by Example Studio"
			+ " for bringing fun and enjoy to mobile users.";
	public static String instructionsText = "Connect 2 of the same items"
			+ " or animals with a path but"
			+ " not more then 2 animals.Press left,right,up and down arrow key to select the"
			+ " animal or touch on screen for select the animal.";

	public static String descriptionText = "Connect The Animal"
			+ " game is developed by Example Studio"
			+ ".It is developed, purpose for fun and enjoy.";
}

/*
 * Keeps the game's fixed help and credits texts as string constants, with line breaks already
 * written in as \n so the text arrives split into short lines.
 */
package com.cyvefen.game;

/**
 * Holds only static final strings, with no methods or state.
 */
public class InfoStrings {
	/**
	 * The digit keys 1 to 9 map to directions by their place on a 3x3 grid: 2 is up, 8 is down, 1
	 * is upper left, 9 is lower right. Key 5 sits in the centre and has no direction, so it is
	 * left out.
	 */
	public static final String HELP_TEXT =
	    "Basic Controls\n" +
	    "Use the Navigation\n" +
	    "keys to move the\n" +
	    "active player.\n\n" +
	    "Pass/Shoot Controls\n" +
	    "Use the Alphanumeric\n" +
	    "keys to pass/shoot\n" +
	    "the ball in that\n" +
	    "direction\n" +
	    "1 - Upper Left\n" +
	    "2 - Up\n" +
	    "3 - Upper Right\n" +
	    "4 - Left\n" +
	    "6 - Right\n" +
	    "7 - Lower Left\n" +
	    "8 - Down\n" +
	    "9 - Lower Right\n\n";
	
	/**
	 * Role headings take their own lines, with names indented three spaces beneath them. The
	 * closing notice is joined into long lines that break only where \n appears.
	 */
	public static final String CREDITS_TEXT =
	    "Acme Credits:\n" +
	    "Producer\n   Alan Brook\n" + 
	    "VP Marketing\n   Ben Carter\n" +
	    "Director of Creative Services\n   Carl Dunmore\n" +
	    "Product Manager\n   Dana Ellis\n" +
	    "Director of QA\n   Evan R. Foster\n" +
	    "Senior Tester\n   Frank Gale\n" + 
	    "Testers\n   Gary T. Hale\n   Hank Irwin\n" +
	    "   Ian Jarvis\n   Jack\n   Kowalczyk\n   \n" +
	    "Retrovision\n" +
	    "Productions Inc.\n" +
	    "President\n" +
	    "   Kyle Lambert\n" +
	    "Vice President\n   Leo Morgan\n" +
	    "Projects Coordinator\n   Mia Norton\n\n" +
	    "Emberstone Credits:\n" +
	    "Producer\n   Neil Osborne\n" +
	    "Coding\n   Owen Park\n   Paul Quinn\n" +
	    "   Ray Stone\n   Sam Turner\n" +
	    "   Tom Upton\n   Victor Wade\n" +
	    "   Walter Xander\n" +
	    "   Zach Young\n" +
	    "Artwork\n" +
	    "   Adam Yates\n\n\n" +
	    "Retrovision is a trademark of Retrovision Productions,Inc." +
	    " Soccer Game Copyright 1980 Retrovision Productions, Inc." +
	    " Used under exclusive license." +
	    " Developed by Emberstone Engineering, Inc. Game Implementation and " +
	    "Software copyright 2002 \n" +
	    "Acme Inc. Acme Inc and its logo are TM of Acme Inc.\n" +
	    "All Rights Reserved.\n" +
	    "7-19575-70053-5\n";
}

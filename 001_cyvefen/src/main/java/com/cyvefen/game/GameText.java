/*
 * Holds every text the game shows as static strings, empty until a loader fills them. loadLocale
 * picks one of the three loaders from the microedition.locale prefix and records the choice in
 * languageIndex. Each loader assigns the same full set of fields, so calling another loader later
 * replaces every string. Some messages are split across several fields, one per screen line, and
 * the long help and credits texts use "\n" as line breaks.
 */
package com.cyvefen.game;

public class GameText {

/**
 * Menu entry positions 0 to 4.
 */
public static final int ITEM_NEW = 0;
public static final int ITEM_RESUME = 1;
public static final int ITEM_HELP = 2;
public static final int ITEM_CREDITS = 3;
public static final int ITEM_EXIT = 4;

/**
 * 0 for English, 1 for French, 2 for Chinese; set only by loadLocale, so calling a loader directly
 * leaves it unchanged.
 */
public static int languageIndex = 0;

/**
 * Every field starts empty, so text drawn before a loader has run shows blank.
 */
public static String demoOverText = "";
public static String downloadText = "";
public static String fullVersionText = "";
public static String websiteUrl = "";
public static String quitText = "";
public static String pauseText = "";
public static String resumeText = "";
public static String nextText = "";
public static String backText = "";
public static String yesText = "";
public static String noText = "";
public static String exitText = "";
public static String selectText = "";
public static String loadingText = "";

/**
 * savedGameErrorText, resumeErrorText and startNewGameText are consecutive lines of one message,
 * as the English wording shows.
 */
public static String savedGameErrorText = "";
public static String resumeErrorText = "";
public static String startNewGameText = "";
public static String initializingText = "";
public static String waitInitText = "";
public static String loadingGameText = "";
public static String waitLoadText = "";
public static String savingGameText = "";
public static String waitSaveText = "";
public static String pausedText = "";
public static String instructionsText = "";
public static String creditsLabelText = "";
public static String helpLabelText = "";
public static String controlsText = "";
public static String creditsBodyText = "";

public static String newGameText = "";
public static String resumeGameText = "";
public static String helpText = "";
public static String creditsText = "";
public static String easyText = "";
public static String normalText = "";
public static String hardText = "";
/**
 * The two halves of the quit question, shown as two lines.
 */
public static String quitConfirmLine1Text = "";
public static String quitConfirmLine2Text = "";

public GameText() {
	super();
}

/**
 * Matching is by prefix and case-sensitive: "fr-CA" selects French and "zh-CN" Chinese, while
 * "FR", "de" or an empty value fall to English.
 */
public static void loadLocale() {
	String locale = System.getProperty("microedition.locale");
	// Devices without a locale property fall back to English
	if(locale == null) {
		// The empty string lets the startsWith checks below run without a null test.
		locale = "";
	}
	if(locale.startsWith("fr")) {
		languageIndex = 1;
		loadFrench();
	}
	else if(locale.startsWith("zh")) {
		languageIndex = 2;
		loadChinese();
	}
	else {
		languageIndex = 0;
		loadEnglish();
	}
}

public static void loadChinese() {
	demoOverText = "演示结束";
	downloadText = "请在";
	fullVersionText = "www.gamestore.example";
	websiteUrl = "下载完全版";
	exitText = "离开游戏";
	quitText = "退出";
	pauseText = "暂停";
	resumeText = "继续游戏";
	nextText = "下一个";
	backText = "后退";
	yesText = "是";
	noText = "否";
	selectText = "选择";
	loadingText = "载入中...";

	savedGameErrorText = "已保存的游戏";
	resumeErrorText = "无法继续，请";
	startNewGameText = "开始一个新游戏";
	initializingText = "开始游戏";
	waitInitText = "请等待";
	loadingGameText = "载入游戏";
	waitLoadText = "请等待";
	savingGameText = "储存游戏";
	waitSaveText = "请等待";
	quitConfirmLine1Text = "确信你要退";
	quitConfirmLine2Text = "出游戏吗？";
	newGameText = "新游戏";
	resumeGameText = "继续游戏";
	helpText = "帮助";
	creditsText = "制作小组";
	easyText = "容易";
	normalText = "中级";
	hardText = "困难";
	pausedText = "暂停";
	instructionsText = "说明";
	creditsLabelText = "制作小组";
	helpLabelText = "帮助";
	// Line breaks split the help into short lines.
	controlsText = "进攻中的控制\n1-回转\n2-顶撞\n3-去下一垒\n6-回到原来的垒\n\n你可以试\n图在打球\n前偷垒\n\n防守中的控制\n用数字键\n来激活/转\n换控制球\n员\n1 - 左外野手\n2 - 中外野手\n3 - 右外野手\n4 - 游击手\n5 - 二垒手\n9 - 一垒手\n7 - 三垒手\n8 - 投手\n0 - 接球手\n\n用方向键\n来控制激\n活的球员\n\n用6键激活投球菜单\n";
	// The credits are the same in all three loaders except the first heading line.
	creditsBodyText = "Acme Publishing 制作小组:\nProducer\n   Alex Carter\nVP Marketing\n   Blake Morgan\nDirector of Creative Services\n   Casey Reed\nProduct Manager\n   Dana Brooks\nDirector of QA\n   Evan T. Hale\nSenior Tester\n   Frank Miles\nTesters\n   Gary D. Lowe\n   Henry Walsh\n   \nRetroplay\nHoldings Inc.\nPresident\n   Ian Porter\nVice President\n   Jack Nolan\nProjects Coordinator\n   Kate Fisher\n\nBluefield Studios Credits:\nProducer\n   Leo Grant\nCoding\n   Max Bennett\n   Nick Shaw\n   Owen Price\n   Paul Young\n   Quinn Ross\n   Ryan Stone\n   Sam Tate\nArtwork\n   Tom Wells\n   Uma Hayes\n\n\nRetroplay is a trademark of Retroplay Holdings,Inc. Baseball Game (C) 1980 Retroplay Holdings, Inc.www.retroplay.example.Used under exclusive license. Developed by Bluefield Studios, Inc. Game Implementation and \nSoftware (C) 2002 \nAcme Publishing Inc. Acme Mobile and logos are (R) of Acme Publishing Inc.\nAll Rights Reserved.\n7-19575-70053-5\n";
}

public static void loadEnglish() {
	demoOverText = "Demo Over!";
	downloadText = "Download";
	fullVersionText = "full version at";
	websiteUrl = "www.phonevendor.example";
	exitText = "EXIT";
	quitText = "QUIT";
	pauseText = "PAUSE";
	resumeText = "RESUME";
	nextText = "NEXT";
	backText = "BACK";
	yesText = "YES";
	noText = "NO";
	selectText = "SELECT";
	loadingText = "Loading...";

	savedGameErrorText = "Saved game could not";
	resumeErrorText = "be resumed.  Please";
	startNewGameText = "start a new Game.";
	initializingText = "Initializing game";
	waitInitText = "Please wait";
	loadingGameText = "Loading game";
	waitLoadText = "Please wait";
	savingGameText = "Saving game";
	waitSaveText = "Please wait";
	quitConfirmLine1Text = "Are you sure you";
	quitConfirmLine2Text = "want to quit?";
	newGameText = "New Game";
	resumeGameText = "Resume Game";
	helpText = "Help";
	creditsText = "Credits";
	easyText = "Easy";
	normalText = "Normal";
	hardText = "Hard";
	pausedText = "Paused";
	instructionsText = "Instructions";
	creditsLabelText = "Credits";
	helpLabelText = "Help";
	// The key numbers listed here are the codes GameCanvas.getGameAction passes through unchanged.
	controlsText = "Offensive Controls\n1 - Swing\n2 - Bunt\n3 - Run to next base\n6 - Return to base\n\nYou may attempt to\nsteal a base before\nbatting\n\nDefensive Controls\nUse the Alphanumeric\nkeys to activate/pass\nto the corresponding\nplayer\n1 - Left Fielder\n2 - Center Fielder\n3 - Right Fielder\n4 - Short Stop\n5 - 2nd Baseman\n9 - 1st Baseman\n7 - 3rd Baseman\n8 - Pitcher\n0 - Catcher\n\nUse the navigation\nkeys to move the\nactive player.\n\nUse '6' to activate\nthe pitching menu.\n";
	creditsBodyText = "Acme Publishing Credits:\nProducer\n   Alex Carter\nVP Marketing\n   Blake Morgan\nDirector of Creative Services\n   Casey Reed\nProduct Manager\n   Dana Brooks\nDirector of QA\n   Evan T. Hale\nSenior Tester\n   Frank Miles\nTesters\n   Gary D. Lowe\n   Henry Walsh\n   \nRetroplay\nHoldings Inc.\nPresident\n   Ian Porter\nVice President\n   Jack Nolan\nProjects Coordinator\n   Kate Fisher\n\nBluefield Studios Credits:\nProducer\n   Leo Grant\nCoding\n   Max Bennett\n   Nick Shaw\n   Owen Price\n   Paul Young\n   Quinn Ross\n   Ryan Stone\n   Sam Tate\nArtwork\n   Tom Wells\n   Uma Hayes\n\n\nRetroplay is a trademark of Retroplay Holdings,Inc. Baseball Game (C) 1980 Retroplay Holdings, Inc.www.retroplay.example.Used under exclusive license. Developed by Bluefield Studios, Inc. Game Implementation and \nSoftware (C) 2002 \nAcme Publishing Inc. Acme Mobile and logos are (R) of Acme Publishing Inc.\nAll Rights Reserved.\n7-19575-70053-5\n";
}

/**
 * Several French entries keep the English wording, and the help and credits texts match the
 * English ones.
 */
public static void loadFrench() {
	demoOverText = "Demo Over!";
	downloadText = "Download";
	fullVersionText = "full version at";
	websiteUrl = "www.phonevendor.example";
	exitText = "QUIT.";
	quitText = "QUIT";
	pauseText = "PAUSE";
	resumeText = "CONT.";
	nextText = "NEXT";
	backText = "PREC.";
	yesText = "OUI";
	noText = "NON";
	selectText = "SELECT";
	loadingText = "CHARGEMENT...";

	savedGameErrorText = "Saved game could not";
	resumeErrorText = "be resumed.  Please";
	startNewGameText = "start a new Game.";
	initializingText = "Initializing game";
	waitInitText = "Please wait";
	loadingGameText = "CHARGEMENT PARTIE";
	waitLoadText = "ATTENDEZ SVP";
	savingGameText = "Saving game";
	waitSaveText = "ATTENDEZ SVP";
	quitConfirmLine1Text = "ETES VOUS SUR DE";
	quitConfirmLine2Text = "VOULOIR ARRETER ?";
	newGameText = "NOUVELLE PARTIE";
	resumeGameText = "CONTINUER";
	helpText = "AIDE";
	creditsText = "CREDITS";
	easyText = "FACILE";
	normalText = "NORMAL";
	hardText = "DIFFICLE";
	pausedText = "PAUSE";
	instructionsText = "INSTRUCTIONS";
	creditsLabelText = "CREDITS";
	helpLabelText = "HELP";
	controlsText = "Offensive Controls\n1 - Swing\n2 - Bunt\n3 - Run to next base\n6 - Return to base\n\nYou may attempt to\nsteal a base before\nbatting\n\nDefensive Controls\nUse the Alphanumeric\nkeys to activate/pass\nto the corresponding\nplayer\n1 - Left Fielder\n2 - Center Fielder\n3 - Right Fielder\n4 - Short Stop\n5 - 2nd Baseman\n9 - 1st Baseman\n7 - 3rd Baseman\n8 - Pitcher\n0 - Catcher\n\nUse the navigation\nkeys to move the\nactive player.\n\nUse '6' to activate\nthe pitching menu.\n";
	creditsBodyText = "Acme Publishing Credits:\nProducer\n   Alex Carter\nVP Marketing\n   Blake Morgan\nDirector of Creative Services\n   Casey Reed\nProduct Manager\n   Dana Brooks\nDirector of QA\n   Evan T. Hale\nSenior Tester\n   Frank Miles\nTesters\n   Gary D. Lowe\n   Henry Walsh\n   \nRetroplay\nHoldings Inc.\nPresident\n   Ian Porter\nVice President\n   Jack Nolan\nProjects Coordinator\n   Kate Fisher\n\nBluefield Studios Credits:\nProducer\n   Leo Grant\nCoding\n   Max Bennett\n   Nick Shaw\n   Owen Price\n   Paul Young\n   Quinn Ross\n   Ryan Stone\n   Sam Tate\nArtwork\n   Tom Wells\n   Uma Hayes\n\n\nRetroplay is a trademark of Retroplay Holdings,Inc. Baseball Game (C) 1980 Retroplay Holdings, Inc.www.retroplay.example.Used under exclusive license. Developed by Bluefield Studios, Inc. Game Implementation and \nSoftware (C) 2002 \nAcme Publishing Inc. Acme Mobile and logos are (R) of Acme Publishing Inc.\nAll Rights Reserved.\n7-19575-70053-5\n";
}

}

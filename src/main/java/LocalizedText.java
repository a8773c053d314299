/*
 * Loads one locale's user-interface text from a UTF-8 resource file and also holds fixed integer
 * tables built into the class. The constructor calls load, which uses readLines to split the
 * locale file into non-empty lines. load then copies the first 29 positions into named label
 * fields, sorts the rest into four vectors by position, and pre-wraps the reset and help texts to
 * the layout width. getText, getWrappedLines and getEntry read those vectors by index, and
 * getWrappedLines wraps again on every call. loadLocales is static and fills the shared
 * localeNames, localeTitles and localeHints arrays from a separate languages resource, so it must
 * run before anything reads those arrays.
 */
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class LocalizedText
{
		/**
		 * count sets the initial capacity of texts and also getText's bound: ids 0 to count
		 * inclusive are accepted, which is 94 ids for count 93. That matches the 94 locale
		 * positions, 64 to 157, that load puts in texts. It also equals the number of rows in
		 * recordTable. It is public, static and not final, so a change to it moves the getText
		 * bound for every instance.
		 */
		public static int count=93;

        /**
         * load fills this with locale positions 64 to 157, so texts index k holds position k + 64;
         * getText(0) returns position 64 and getText(93) returns position 157.
         */
        public Vector texts;
        /**
         * Holds locale positions 29 to 63, which is 35 entries, so index k is position k + 29;
         * getWrappedLines reads and wraps these.
         */
        public Vector shortTexts;
        /**
         * Holds locale positions 158 to 169, twelve entries. No accessor returns it, so callers
         * read the public field directly.
         */
        public Vector details;
        /**
         * Holds positions from 170 on. readLines always returns 175 slots, so this gets positions
         * 170 to 174: five entries, null wherever the file stops short. getEntry reads it with ids
         * 0 to 4.
         */
        public Vector extras;

		/**
		 * wrapText measures lines with this font, while getWrappedLines measures with
		 * LayoutConfig.textFont, so the two wrapping paths can break the same text at different
		 * points.
		 */
		private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		/**
		 * Read from LayoutConfig.textWidth once, when the instance is created, so a later change
		 * there does not alter an existing instance's wrap width. Field initializers run before
		 * the constructor body, so this and font are already set when load calls wrapText.
		 */
		private final int maxWidth = LayoutConfig.textWidth;
		
        public boolean twelveHourClock;
        /**
         * Shared by all instances and filled by loadLocales with one entry per offered locale, two
         * or five of them. It stays null until loadLocales has run. localeNames[i],
         * localeTitles[i] and localeHints[i] describe the same locale.
         */
        public static String[] localeNames;
        public static String[] localeTitles;
        public static String[] localeHints;
        /**
         * Each label field takes a fixed position in the locale file, counted over non-empty lines
         * only: this one is position 0, saveViewLabel is 1, and so on up to languageLabel at 28.
         * Positions 6 and 20 feed no field, but the file still needs lines there so that every
         * later position stays aligned.
         */
        public String summerTimeLabel;
        public String saveViewLabel;
        public String twelveHourLabel;
        public String restoreViewLabel;
        public String menuLabel;
        public String okLabel;
        public String resetLabel;
        public String optionsLabel;
        public String helpLabel;
        public String yesLabel;
        public String noLabel;
        public String dstAutomaticLabel;
        public String dstOnLabel;
        public String dstOffLabel;
        public String selectLabel;
        public String infoLabel;
        public String backLabel;
        /**
         * Taken from position 18; load also wraps it into resetLines.
         */
        public String resetText;
        /**
         * helpText1 is position 19, while helpText2 to helpText4 are positions 21 to 23, because
         * position 20 is passed over.
         */
        public String helpText1;
        public String helpText2;
        public String helpText3;
        public String helpText4;
        public String onLabel;
        public String offLabel;
        public String label19;
        public String label20;
        public String languageLabel;
        /**
         * Wrapped copies of resetText and the four help texts, built by wrapText on each load with
         * the instance font. Each entry keeps the space wrapText appends after every word.
         */
        public String[] resetLines;
        public String[] helpLines1;
        public String[] helpLines2;
        public String[] helpLines3;
        public String[] helpLines4;
        /**
         * Each record holds eight values, and the last one equals the record's index in
         * recordTable: record1 has 0 and record93 has 92, so recordTable[k][7] is k for every row.
         * A record that is added or moved must keep that rule. The second and third values are
         * always 0 or 1, and the fourth and seventh are -1 and 0 in most records.
         */
        public int[] record1 = {
                40, 0, 0, -1, 2048, 608, 0, 0
        };
        public int[] record2 = {
                2, 1, 1, -1, 336, 336, 0, 1
        };
        public int[] record3 = {
                45, 1, 1, -1, 2400, 560, 0, 2
        };
        public int[] record4 = {
                39, 1, 1, -1, 2304, 576, 0, 3
        };
        public int[] record5 = {
                79, 1, 1, -1, 4032, 1432, 0, 4
        };
        public int[] record6 = {
                28, 1, 1, -1, 1712, 608, 0, 5
        };
        public int[] record7 = {
                53, 1, 1, 5, 2560, 648, 0, 6
        };
        public int[] record8 = {
                56, 1, 1, -1, 2592, 560, 0, 7
        };
        public int[] record9 = {
                64, 0, 0, -1, 3168, 856, 0, 8
        };
        public int[] record10 = {
                66, 0, 0, -1, 3344, 560, 0, 9
        };
        public int[] record11 = {
                35, 1, 1, -1, 2176, 440, 0, 10
        };
        public int[] record12 = {
                20, 0, 0, -1, 1168, 976, 0, 11
        };
        public int[] record13 = {
                15, 1, 1, -1, 1232, 544, 0, 12
        };
        public int[] record14 = {
                27, 0, 0, -1, 1376, 1408, 0, 13
        };
        public int[] record15 = {
                47, 1, 1, 2, 2384, 672, 0, 14
        };
        public int[] record16 = {
                84, 0, 0, -1, 3040, 768, 0, 15
        };
        public int[] record17 = {
                77, 1, 1, -1, 3712, 1408, 0, 16
        };
        public int[] record18 = {
                50, 0, 0, -1, 2272, 1408, 0, 17
        };
        public int[] record19 = {
                23, 0, 0, -1, 1280, 904, 0, 18
        };
        public int[] record20 = {
                41, 0, 0, -1, 1968, 632, 0, 19
        };
        public int[] record21 = {
                9, 1, 1, -1, 1040, 544, 0, 20
        };
        public int[] record22 = {
                34, 1, 1, -1, 2160, 384, 0, 21
        };
        public int[] record23 = {
                32, 0, 0, -1, 1856, 848, 0, 22
        };
        public int[] record24 = {
                10, 1, 1, -1, 928, 624, 0, 23
        };
        public int[] record25 = {
                83, 0, 0, -1, 2928, 696, 0, 24
        };
        public int[] record26 = {
                8, 1, 1, -1, 864, 592, 0, 25
        };
        public int[] record27 = {
                14, 1, 1, -1, 1088, 528, 0, 26
        };
        public int[] record28 = {
                62, 0, 0, -1, 3088, 760, 0, 27
        };
        public int[] record29 = {
                30, 1, 1, -1, 1968, 416, 0, 28
        };
        public int[] record30 = {
                7, 1, 1, -1, 752, 408, 0, 29
        };
        public int[] record31 = {
                63, 0, 0, -1, 3248, 792, 0, 30
        };
        public int[] record32 = {
                1, 0, 0, -1, 272, 784, 0, 31
        };
        public int[] record33 = {
                43, 1, 1, -1, 2304, 328, 0, 32
        };
        public int[] record34 = {
                68, 0, 0, -1, 3328, 768, 0, 33
        };
        public int[] record35 = {
                44, 1, 1, -1, 2352, 552, 0, 34
        };
        public int[] record36 = {
                65, 0, 0, -1, 3248, 1088, 0, 35
        };
        public int[] record37 = {
                46, 1, 0, 6, 2448, 664, 0, 36
        };
        public int[] record38 = {
                49, 0, 0, -1, 2352, 1312, 0, 37
        };
        public int[] record39 = {
                81, 0, 0, -1, 2768, 648, 16200000, 38
        };
        public int[] record40 = {
                59, 0, 0, -1, 2784, 728, 0, 39
        };
        public int[] record41 = {
                48, 0, 0, -1, 2400, 848, 0, 40
        };
        public int[] record42 = {
                42, 0, 0, -1, 2080, 944, 0, 41
        };
        public int[] record43 = {
                60, 0, 0, -1, 2864, 680, 0, 42
        };
        public int[] record44 = {
                21, 0, 0, -1, 1168, 1160, 0, 43
        };
        public int[] record45 = {
                31, 1, 1, -1, 2048, 432, 0, 44
        };
        public int[] record46 = {
                6, 1, 1, -1, 720, 640, 0, 45
        };
        public int[] record47 = {
                38, 1, 1, -1, 1984, 552, 0, 46
        };
        public int[] record48 = {
                69, 0, 0, -1, 3424, 848, 0, 47
        };
        public int[] record49 = {
                57, 0, 0, -1, 2688, 1256, 0, 48
        };
        public int[] record50 = {
                55, 0, 0, -1, 2496, 776, 0, 49
        };
        public int[] record51 = {
                11, 1, 1, -1, 928, 792, 0, 50
        };
        public int[] record52 = {
                19, 1, 1, -1, 1120, 720, 0, 51
        };
        public int[] record53 = {
                52, 1, 1, -1, 2496, 368, 10800000, 52
        };
        public int[] record54 = {
                82, 0, 0, -1, 2880, 816, 0, 53
        };
        public int[] record55 = {
                17, 1, 1, -1, 1200, 560, 0, 54
        };
        public int[] record56 = {
                61, 1, 1, -1, 2832, 408, 21600000, 55
        };
        public int[] record57 = {
                74, 0, 0, -1, 3600, 616, 0, 56
        };
        public int[] record58 = {
                12, 1, 1, -1, 1184, 504, 0, 57
        };
        public int[] record59 = {
                36, 1, 1, -1, 2064, 472, 0, 58
        };
        public int[] record60 = {
                71, 0, 0, -1, 3360, 1376, 0, 59
        };
        public int[] record61 = {
                16, 1, 1, -1, 1184, 576, 0, 60
        };
        public int[] record62 = {
                22, 0, 0, -1, 1248, 808, 0, 61
        };
        public int[] record63 = {
                29, 0, 0, -1, 1840, 288, 0, 62
        };
        public int[] record64 = {
                25, 1, 1, 1, 1552, 1272, 0, 63
        };
        public int[] record65 = {
                54, 0, 0, -1, 2576, 744, 0, 64
        };
        public int[] record66 = {
                37, 1, 1, -1, 2192, 544, 0, 65
        };
        public int[] record67 = {
                0, 0, 0, -1, 0, 1192, 0, 66
        };
        public int[] record68 = {
                5, 1, 1, -1, 672, 616, 0, 67
        };
        public int[] record69 = {
                24, 1, 1, 3, 1232, 1392, 0, 68
        };
        public int[] record70 = {
                26, 1, 1, 1, 1488, 1304, 0, 69
        };
        public int[] record71 = {
                4, 1, 1, -1, 640, 480, 0, 70
        };
        public int[] record72 = {
                72, 0, 0, -1, 3488, 592, 0, 71
        };
        public int[] record73 = {
                67, 0, 0, -1, 3424, 656, 0, 72
        };
        public int[] record74 = {
                70, 0, 0, -1, 3216, 992, 0, 73
        };
        public int[] record75 = {
                78, 0, 0, -1, 3920, 1104, 0, 74
        };
        public int[] record76 = {
                51, 1, 1, -1, 2400, 336, 10800000, 75
        };
        public int[] record77 = {
                33, 1, 1, -1, 2240, 344, 0, 76
        };
        public int[] record78 = {
                76, 1, 1, -1, 3760, 1392, 0, 77
        };
        public int[] record79 = {
                80, 0, 0, -1, 2624, 616, 0, 78
        };
        public int[] record80 = {
                73, 0, 0, -1, 3632, 592, 0, 79
        };
        public int[] record81 = {
                13, 1, 1, -1, 1136, 512, 0, 80
        };
        public int[] record82 = {
                3, 1, 1, -1, 624, 456, 0, 81
        };
        public int[] record83 = {
                18, 1, 1, -1, 1152, 592, 0, 82
        };
        public int[] record84 = {
                58, 1, 1, -1, 2656, 352, 18000000, 83
        };
        public int[] record85 = {
                85, 1, 1, -1, 2112, 448, 0, 84
        };
        public int[] record86 = {
                86, 1, 1, -1, 2112, 424, 0, 85
        };
        public int[] record87 = {
                87, 1, 1, -1, 2208, 464, 0, 86
        };
        public int[] record88 = {
                88, 1, 1, -1, 2240, 488, 0, 87
        };
        public int[] record89 = {
                89, 1, 1, -1, 2272, 424, 0, 88
        };
        public int[] record90 = {
                90, 1, 0, 6, 2448, 648, 0, 89
        };
        public int[] record91 = {
                91, 1, 1, -1, 2384, 456, 0, 90
        };
        public int[] record92 = {
                92, 0, 0, -1, 3440, 736, 0, 91
        };
        public int[] record93 = {
                93, 0, 0, -1, 3184, 976, 0, 92
        };
        /**
         * Has 93 rows listed in numeric order, so recordTable[k] is record k+1, and the row count
         * matches count. The rows are references to the record arrays, so writing
         * recordTable[0][1] also changes record1.
         */
        public int[][] recordTable = {
                record1, record2, record3, record4, record5, record6, record7, record8, record9, record10, 
                record11, record12, record13, record14, record15, record16, record17, record18, record19, record20, 
                record21, record22, record23, record24, record25, record26, record27, record28, record29, record30, 
                record31, record32, record33, record34, record35, record36, record37, record38, record39, record40, 
                record41, record42, record43, record44, record45, record46, record47, record48, record49, record50, 
                record51, record52, record53, record54, record55, record56, record57, record58, record59, record60, 
                record61, record62, record63, record64, record65, record66, record67, record68, record69, record70, 
                record71, record72, record73, record74, record75, record76, record77, record78, record79, record80, 
                record81, record82, record83, record84, record85, record86, 
                record87, record88, record89, record90, record91, record92, record93
        };
        /**
         * Each daylight-saving table holds 22 values. Many tables repeat the same numbers, but each
         * is a separate array, so editing one changes no other.
         */
        public int[] dstTable1 = {
                108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117357840, 119414160, 120502800, 122559120, 
                123647760, 125704080, 127034640, 128849040, 130179600, 131994000, 133324560, 135138960, 136530000, 138283920, 
                139674960, 141428880
        };
        public int[] dstTable2 = {
                108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117357840, 119414160, 120502800, 122559120, 
                123647760, 125704080, 127034640, 128849040, 130179600, 131994000, 133324560, 135138960, 136530000, 138283920, 
                139674960, 141428880
        };
        public int[] dstTable3 = {
                108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117357840, 119414160, 120502800, 122559120, 
                123647760, 125704080, 127034640, 128849040, 130179600, 131994000, 133324560, 135138960, 136530000, 138283920, 
                139674960, 141428880
        };
        public int[] dstTable4 = {
                108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117357840, 119414160, 120502800, 122559120, 
                123647760, 125704080, 127034640, 128849040, 130179600, 131994000, 133324560, 135138960, 136530000, 138283920, 
                139674960, 141428880
        };
        public int[] dstTable5 = {
                108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117357840, 119414160, 120502800, 122559120, 
                123647760, 125704080, 127034640, 128849040, 130179600, 131994000, 133324560, 135138960, 136530000, 138283920, 
                139674960, 141428880
        };
        public int[] dstTable6 = {
                108104400, 109918800, 111249360, 113063760, 114394320, 116208720, 117539280, 119353680, 120744720, 122498640, 
                123889680, 125643600, 127034640, 128849040, 130179600, 131994000, 133324560, 135138960, 136530000, 138283920, 
                139674960, 141428880
        };
        public int[] dstTable7 = {
                109736640, 111066840, 112881600, 114211800, 116087040, 117356760, 119232000, 120501720, 122376960, 123707160, 
                125521920, 126843840, 128658240, 129988800, 131803200, 133133760, 135008640, 136278720, 138153600, 139423680, 
                141298560, 142629120
        };
        public int[] dstTable8 = {
                109935360, 110885400, 112942080, 114030360, 116087040, 117175320, 119292480, 120320280, 122437440, 123465240, 
                125582400, 126671040, 128908800, 129816000, 132053760, 132960960, 135198720, 136105920, 138343680, 139250880, 
                141488640, 142404480
        };
        public int[] dstTable9 = {
                108042480, 109917360, 111187440, 113062320, 114332400, 116207280, 117477360, 119352240, 120682800, 122497200, 
                123827760, 125642160, 126972720, 128847600, 130117680, 131992560, 133262640, 135137520, 136468080, 138282480, 
                139613040, 141427440
        };
        public int[] dstTable10 = {
                108043560, 109918800, 111188520, 113063760, 114333480, 116208720, 117478440, 119353680, 120683880, 122498640, 
                123828840, 125643600, 126973800, 128848680, 130118760, 131993640, 133263720, 135138600, 136469160, 138283560, 
                139614120, 141428520
        };
        public int[] dstTable11 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable12 = {
                108129960, 109581480, 111232080, 112882320, 114377040, 115966800, 117522000, 118990800, 120666960, 122317200, 
                123811920, 125401680, 127017360, 128347920, 130162320, 131492880, 133367760, 134698320, 136512720, 137843280, 
                139657680, 140988240
        };
        public int[] dstTable13 = {
                108044280, 109919520, 111189240, 113064480, 114334200, 116209440, 117479160, 119354400, 120684600, 122499360, 
                123829560, 125644320, 126974520, 128849400, 130119480, 131994360, 133264440, 135139320, 136469880, 138284280, 
                139614840, 141429240
        };
        public int[] dstTable14 = {
                108328320, 109658520, 111473280, 112803480, 114618240, 115948440, 117763200, 119093400, 120908160, 122238360, 
                124053120, 125383320, 127258560, 128580480, 130403520, 131725440, 133548480, 134870400, 136693440, 138015360, 
                139838400, 141160320
        };
        public int[] dstTable15 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable16 = {
                108078840, 109660320, 111232440, 112813920, 114386040, 115967520, 117539640, 119121120, 120701880, 122283360, 
                123855480, 125436960, 127008000, 128589120, 130161600, 131742720, 133323840, 134904960, 136477440, 138058560, 
                139631040, 141212160
        };
        public int[] dstTable17 = {
                107982720, 109572120, 111144960, 112734360, 114298560, 115887960, 117452160, 119041560, 120605760, 122195160, 
                123768000, 125357400, 126912960, 128520000, 130066560, 131673600, 133220160, 134827200, 136382400, 137989440, 
                139536000, 141143040
        };
        public int[] dstTable18 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable19 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable20 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable21 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable22 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable23 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable24 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable25 = {
                109918800, 111189240, 113063760, 114394680, 116208720, 117479160, 119353680, 120684600, 122498640, 123829560, 
                125643600, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 139614480, 
                141428880, 142759440
        };
        public int[] dstTable26 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable27 = {
                108043920, 109919160, 111188880, 113064120, 114333840, 116209080, 117478800, 119354040, 120684240, 122499000, 
                123829200, 125643960, 126974160, 128849040, 130119120, 131994000, 133264080, 135138960, 136469520, 138283920, 
                139614480, 141428880
        };
        public int[] dstTable28 = {
                109676880, 111128760, 112821840, 114273720, 115966800, 117418680, 119172240, 120563640, 122317200, 123708600, 
                125462160, 126913680, 128849040, 130058640, 131994000, 133203600, 135138960, 136348560, 138283920, 139493520, 
                141428880, 142638480
        };
        public int[] dstTable29 = {
                108035280, 109607760, 111180240, 112752720, 114325200, 115958160, 117530640, 119103120, 120675600, 122248080, 
                123820560, 125393040, 126965520, 128840400, 130110480, 131985360, 133315920, 135130320, 136460880, 138275280, 
                139605840, 141420240
        };
        public int[] dstTable30 = {
                109434960, 111249360, 112579920, 114394320, 115724880, 117539280, 118869840, 120744720, 122075280, 123889680, 
                125220240, 127026000, 128356560, 130170960, 131501520, 133376400, 134646480, 136521360, 137851920, 139666320, 
                140996880, 142811280
        };
        /**
         * Lists each of dstTable1 to dstTable30 exactly once, but not in numeric order, so a
         * table's number is not its index. For example, dstTable1 is at index 27, dstTable9 at 21
         * and dstTable30 at 29. The entries are references, so writing through an array returned
         * by getDstTable changes the named table itself.
         */
        public int[][] dstTables = {
                dstTable25, dstTable8, dstTable14, dstTable7, dstTable17, dstTable16, dstTable12, dstTable28, dstTable10, dstTable11, 
                dstTable24, dstTable26, dstTable27, dstTable13, dstTable15, dstTable18, dstTable19, dstTable20, dstTable21, dstTable22, 
                dstTable23, dstTable9, dstTable6, dstTable5, dstTable4, dstTable3, dstTable2, dstTable1, dstTable29, dstTable30
        };
        /**
         * Zone rows differ in length, from 14 values (zoneRow7, zoneRow9) to 27 (zoneRow12), so
         * only indices 0 to 13 exist in every row. The fourth value is 0 or 1. Where it is 0 the
         * fifth value is -1, and where it is 1 the fifth value lies in 0 to 29, the same range
         * getDstTable accepts. The few hex literals are ordinary int values.
         */
        public int[] zoneRow1 = {
                25, 36000000, 0, 1, 0, 840, 319, 0x00000090, 38, 319, 
                0x00000090, 14, -1, -1, 77, 16
        };
        public int[] zoneRow2 = {
                31, -14400000, 0, 1, 3, 270, 100, 0, 32, 101, 
                127, 5, -1, 8, 68
        };
        public int[] zoneRow3 = {
                30, 7200000, 0, 1, 2, 520, 187, 0, 42, 202, 
                67, 17, -1, 35, 14
        };
        public int[] zoneRow4 = {
                18, 19800000, 3600000, 0, -1, 660, 244, 62, 22, 0, 
                0, -1, -1, -1, 53, 24, 15
        };
        public int[] zoneRow5 = {
                15, 12600000, 3600001, 1, 4, 580, 221, 57, 23, 222, 
                58, 0, -1, -1, 78, 38
        };
        public int[] zoneRow6 = {
                32, 10800000, 0, 1, 5, 560, 203, 0, 43, 212, 
                61, 18, -1, -1, 6
        };
        public int[] zoneRow7 = {
                23, 34200000, 0, 1, 0, 820, 305, 121, 24, 308, 
                0x0000008C, 52, -1, -1
        };
        public int[] zoneRow8 = {
                34, 43200000, 0, 1, 7, 950, 332, 0, 40, 345, 
                154, 15, -1, -1, 4
        };
        public int[] zoneRow9 = {
                33, -14400000, 0, 1, 1, 270, 80, 0, 32, 113, 
                120, 7, -1, -1
        };
        public int[] zoneRow10 = {
                33, -10800000, 0, 1, 1, 320, 102, 0, 31, 118, 
                127, 3, -1, -1, 63, 69, 13
        };
        public int[] zoneRow11 = {
                11, 0, 0, 1, 8, 440, 148, 0, 25, 165, 
                0, 1, -1, -1, 44, 28, 22, 62, 19
        };
        public int[] zoneRow12 = {
                12, 3600000, 0, 1, 9, 480, 163, 0, 41, 167, 
                0, 13, -1, -1, 76, 21, 10, 58, 65, 46, 0, 
                41, 84, 85, 86, 87, 88
        };
        public int[] zoneRow13 = {
                24, 36000000, 2, 1, 10, 840, 302, 0, 38, 302, 
                0, -1, -1, 0
        };
        public int[] zoneRow14 = {
                26, 39600000, 2, 1, 11, 880, 315, 0, 39, 0, 
                0, -1, -1, -1, 74
        };
        public int[] zoneRow15 = {
                27, 43200000, 2, 1, 12, 950, 332, 0, 40, 0, 
                0, -1, -1, 7
        };
        public int[] zoneRow16 = {
                13, 7200000, 0, 1, 13, 520, 187, 0, 42, 196, 
                0, 16, -1, 2, 32, 34, 2, 36, 37, 17, 3, 89, 
                90
        };
        public int[] zoneRow17 = {
                14, 10800000, 2, 1, 14, 560, 203, 0, 43, 203, 
                0, -1, -1, 5, 75, 52, 64, 49, 40
        };
        public int[] zoneRow18 = {
                16, 14400000, 2, 1, 15, 600, 218, 0, 44, 0, 
                0, -1, -1, -1, 7, 48
        };
        public int[] zoneRow19 = {
                17, 18000000, 2, 1, 16, 640, 223, 0, 45, 224, 
                41, 19, -1, -1, 83, 39, 42
        };
        public int[] zoneRow20 = {
                19, 21600000, 2, 1, 17, 680, 242, 0, 46, 243, 
                37, 20, -1, -1, 55, 27
        };
        public int[] zoneRow21 = {
                20, 25200000, 2, 1, 18, 720, 252, 0, 47, 0, 
                0, -1, -1, -1, 30, 8, 35
        };
        public int[] zoneRow22 = {
                21, 28800000, 2, 1, 19, 760, 253, 0, 48, 0, 
                0, -1, -1, 34, 9, 72, 33, 47, 73, 59, 91, 
                92
        };
        public int[] zoneRow23 = {
                22, 32400000, 2, 1, 20, 800, 283, 0, 49, 0, 
                0, -1, -1, -1, 71, 79, 56
        };
        public int[] zoneRow24 = {
                10, -3600000, 0, 1, 8, 400, 142, 0, 29, 0, 
                0, -1, -1, -1, 5
        };
        public int[] zoneRow25 = {
                1, -36000000, 0, 0, -1, 40, 0, 0, 26, 0, 
                0, -1, -1, -1, 31
        };
        public int[] zoneRow26 = {
                0, -39600000, 0, 0, -1, 0, 349, 0, 28, 0, 
                0, -1, 27, -1, 66
        };
        public int[] zoneRow27 = {
                9, -7200000, 0, 0, -1, 360, 137, 0, 30, 0, 
                0, -1, -1, -1
        };
        public int[] zoneRow28 = {
                8, -10800000, 0, 1, 21, 320, 102, 0, 31, 107, 
                0, 2, -1, 9
        };
        public int[] zoneRow29 = {
                7, -14400000, 0, 1, 22, 300, 100, 0, 32, 100, 
                0, 4, -1, 1, 61, 18
        };
        public int[] zoneRow30 = {
                6, -18000000, 0, 1, 23, 240, 84, 0, 33, 84, 
                0, 8, -1, -1, 57, 80, 26, 12, 60, 54, 82, 
                51, 11, 43
        };
        public int[] zoneRow31 = {
                5, -21600000, 0, 1, 24, 200, 64, 0, 34, 66, 
                0, 9, -1, -1, 20, 23, 50
        };
        public int[] zoneRow32 = {
                4, -25200000, 0, 1, 25, 160, 36, 0, 35, 38, 
                0, 10, -1, -1, 29, 25
        };
        public int[] zoneRow33 = {
                3, -28800000, 0, 1, 26, 120, 32, 0, 36, 33, 
                0, 11, -1, -1, 81, 70, 67, 45
        };
        public int[] zoneRow34 = {
                2, -32400000, 0, 1, 27, 80, 0, 0, 37, 6, 
                0, 12, -1, -1, 1
        };
        public int[] zoneRow35 = {
                29, 28800000, 0, 1, 28, 760, 253, 0, 48, 277, 
                39, 50, -1, -1
        };
        public int[] zoneRow36 = {
                28, 7200000, 0, 1, 29, 520, 187, 0, 42, 188, 
                0x00000081, 51, -1, -1
        };
        /**
         * Has 36 rows in numeric order, so zoneRows[k] is zoneRow k+1, with indices 0 to 35.
         */
        public int[][] zoneRows = {
                zoneRow1, zoneRow2, zoneRow3, zoneRow4, zoneRow5, zoneRow6, zoneRow7, zoneRow8, zoneRow9, zoneRow10, 
                zoneRow11, zoneRow12, zoneRow13, zoneRow14, zoneRow15, zoneRow16, zoneRow17, zoneRow18, zoneRow19, zoneRow20, 
                zoneRow21, zoneRow22, zoneRow23, zoneRow24, zoneRow25, zoneRow26, 
                zoneRow27, zoneRow28, zoneRow29, zoneRow30, zoneRow31, zoneRow32, zoneRow33, zoneRow34, zoneRow35, zoneRow36
        };

        /**
         * final fixes only the array reference; the four elements can still be overwritten.
         */
        public static final int[] validIndices = {25, 31, 33, 34};
		
        /**
         * Construction reads and parses the whole locale resource at once through load, including
         * five wrapping passes.
         */
        public LocalizedText(String locale)
        {
                load(locale);
        }

        /**
         * This returns a row of dstTables, not of recordTable. id must be 0 to 29. Because
         * dstTables is listed out of order, getDstTable(0) returns dstTable25 and getDstTable(1)
         * returns dstTable8.
         */
        public final int[] getDstTable(int id)
        {
                // An id outside 0 to 29 throws ArrayIndexOutOfBoundsException rather than
                // returning null.
                return dstTables[ id ];
        }

        /**
         * load can be called again to switch locale. It replaces all four vectors with new ones
         * before filling them, so no entries from the previous locale stay behind, and it
         * reassigns every label field and wrapped array. The capacities 93, 12, 35 and 10 only set
         * the starting size; the vectors grow if more entries arrive.
         */
        public final void load( String locale)
        {
                 texts = new Vector( LocalizedText.count );
                 details = new Vector( 12 );
                 shortTexts = new Vector( 35 );
                 extras = new Vector( 10 );

                // readLines returns 175 slots whatever the file's length, so lines.length is
                // always 175 here, and positions the file does not reach are null.
                String[] lines = readLines( locale );
                summerTimeLabel = lines[ 0 ];
                saveViewLabel = lines[ 1 ];
                twelveHourLabel = lines[ 2 ];
                restoreViewLabel = lines[ 3 ];
                menuLabel = lines[ 4 ];
                okLabel = lines[ 5 ];
                // Position 6 is passed over, so resetLabel comes from position 7.
                resetLabel = lines[ 7 ];
                optionsLabel = lines[ 8 ];
                helpLabel = lines[ 9 ];
                yesLabel = lines[ 10 ];
                noLabel = lines[ 11 ];
                dstAutomaticLabel = lines[ 12 ];
                dstOnLabel = lines[ 13 ];
                dstOffLabel = lines[ 14 ];
                selectLabel = lines[ 15 ];
                infoLabel = lines[ 16 ];
                backLabel = lines[ 17 ];
                resetText = lines[ 18 ];
                helpText1 = lines[ 19 ];
                // Position 20 is passed over between helpText1 and helpText2.
                helpText2 = lines[ 21 ];
                helpText3 = lines[ 22 ];
                helpText4 = lines[ 23 ];
                onLabel = lines[ 24 ];
                offLabel = lines[ 25 ];
                label19 = lines[ 26 ];
                label20 = lines[ 27 ];
                languageLabel = lines[ 28 ];

                // Positions from 29 on are routed by range: 29 to 63 go to shortTexts, 64 to 157
                // to texts, 158 to 169 to details, and 170 to 174 to extras, each appended in file
                // order. For example, position 100 becomes texts index 36 and position 160 becomes
                // details index 2. Null slots are appended as well, so each vector's size depends
                // only on the position ranges, not on how long the file is.
                for( int i = 29 ; i < lines.length; i++ )
                {
                        ( ( i < 64 ) ? shortTexts : ( ( i >= 64 && i < 158 ) ? texts : ( ( i >= 158 && i < 170 ) ? details : extras ) ) ).addElement( lines[i] );
                }

                // The wrapping runs after all labels are set and uses the instance font and
                // maxWidth. The locale file must reach at least position 23, so that none of these
                // five texts is null when wrapText calls text.indexOf on it.
                resetLines = wrapText( resetText );
                helpLines1 = wrapText( helpText1 );
                helpLines2 = wrapText( helpText2 );
                helpLines3 = wrapText( helpText3 );
                helpLines4 = wrapText( helpText4 );
                
        }
        
        /**
         * Builds the resource name as "/" + locale + ".txt" and returns the file's non-empty lines
         * in order, in a 175-slot array. Opening and reading share one try block, so any
         * exception, such as a missing resource, is printed. The characters read before the
         * exception are still split, which leaves a partial array or one holding only nulls.
         */
        private static String[] readLines( String locale )
        {
        	StringBuffer parser = new StringBuffer();
        	// There is room for at most 175 non-empty lines; the splitting loop sits outside the
        	// try block, so a 176th line would index past the end of data.
        	String[] data = new String[175];
        	try
            {                                
                // parser.getClass() is StringBuffer's class. Because the name starts with a slash,
                // getResourceAsStream looks it up from the root of the application's resources
                // rather than relative to that class.
                Reader in = new InputStreamReader(parser.getClass().getResourceAsStream("/" + locale + ".txt"), "UTF-8");
                // Reads one character at a time into a one-element buffer, and each pass appends
                // the whole buffer to parser.
                char[] buff = new char[1];
                int i = 0;
                while(i!=-1)
                {
                    i = in.read(buff,0,buff.length);
                    parser.append(buff);
                }                
                
                in.close();
                        
            } catch (Exception exception){  System.out.println( exception );} 
        	
        	String content = new String(parser);
        	parser = new StringBuffer();
	    	int x = 0;
	    	// A '\r' or '\n' ends a line, and the line is stored only if it holds characters. As a
	    	// result, blank lines and "\r\n" pairs add no extra entries, and positions count
	    	// non-empty lines only. Characters after the last line break are never stored, so the
	    	// file's final line needs its own line break. For example, "A\r\n\r\nB\n" gives
	    	// data[0] "A" and data[1] "B".
	    	for( int i = 0; i < content.length(); i++ ) {
				char c;
				if( ( c = content.charAt( i ) ) == '\n' || c == '\r' )
	    		/** Whenever the linefeed character, or newline character is encountered**/
				{
					if( parser.length() != 0 ) {
						/** If it's not a consecutive line**/
						data[x] = new String( parser );
						parser = new StringBuffer();
						x++;
					}
				} 
				else {
					parser.append( c );
				}
			}
        	
        	return data;
        }

        /**
         * Accepts ids 0 to count inclusive and returns "" for any other id. With count 93 this
         * covers texts indices 0 to 93, which are locale positions 64 to 157. The element returned
         * can be null when the file did not reach that position.
         */
        public final String getText(int id)
        {
                if( id >= 0 && id < LocalizedText.count + 1 )
                {
                        return ( String )texts.elementAt(id);
                }

                return "";
        }
        
        /**
         * Wraps the shortTexts entry anew on each call, with LayoutConfig.textFont rather than the
         * instance font, and returns trimmed lines. An out-of-range id gives a one-element array
         * holding "" instead of an exception.
         */
        public final String[] getWrappedLines(int id)
        {
                if( id < 0 || id >= shortTexts.size() )
                {
                	return new String[] {""};
                }
                
                return wrapTextWithFont((String)shortTexts.elementAt(id), maxWidth, LayoutConfig.textFont);                
        }

        /**
         * Has no range check: ids 0 to 4 reach the five entries in extras, and any other id makes
         * Vector.elementAt throw ArrayIndexOutOfBoundsException.
         */
        public final String getEntry( int id )
        {
                return( String )extras.elementAt( id );
        }
        
        /**
         * A greedy word wrap using the instance font. Words are taken in order and added to the
         * current line as long as the line plus the next word stays within maxWidth. A word too
         * wide even for an empty line is cut into pieces. The returned lines are not trimmed,
         * unlike those of wrapTextWithFont. Text that is empty has no characters and no space, so
         * it yields an empty array.
         */
        private String[] wrapText(String text)
    	{
    		Vector cachedWords = new Vector();
    	    Vector cachedLines = new Vector();
    	    String delimiters = " ";
    	    String currentLine = "";
    	    boolean lineIsEmpty = true;
    	    int last = 0;
    	    String nextLine = null;
    	    
    	    // First we must slice length within the width into chunks
    	    int startIndex = 0;
    		
    		// Seperate the strings into tokens delimited by the delimiters
    	    if(text.indexOf(delimiters) == -1)
    	    {
    	    	// Text with no space at all is split into single characters, each its own token.
    	    	// These are then packed like words, so every placed character is followed by a
    	    	// space; "abc", if it fits, becomes the line "a b c ".
    	    	for( int i = 0; i < text.length(); i++ )
    	    	{
    	    		cachedWords.addElement(text.substring(i,i+1));
    	    	} 	
    	    }
    	    else
    	    {
    	    	// Splits on each single space, so two spaces in a row produce an empty token, and
    	    	// a trailing space produces an empty final token. For example, "to be" gives the
    	    	// tokens "to" and "be".
    	    	while( last != -1)
    	    	{
    	    		last = text.indexOf(delimiters, startIndex);  
    	    		if( last != -1)
    	    		{
    	    			cachedWords.addElement(text.substring(startIndex, last));
    	    			startIndex = last + 1;
    	    		}
    	    		else
    	    		{
    	    			cachedWords.addElement(text.substring(startIndex ,text.length()));
    	    		}
    	    	}
    	    }
    	    
    		for( int i = 0; i < cachedWords.size(); i++ )
    		{
    			// Automatically seperate strings which surpass limit into segments smaller than a given maximum width
    			if( font.stringWidth( currentLine + ( String )cachedWords.elementAt( i ) ) <= maxWidth )
    			{
    				// The width test above measured currentLine plus the word, but not the space
    				// appended after it, so a stored line can be wider than maxWidth by that one
    				// space.
    				currentLine += ( String )cachedWords.elementAt( i ) + " ";
    				lineIsEmpty = false;
    			}
    			else if( lineIsEmpty )
    			{  
    			/** when additional wrapping is required **/
    				int trimOffset = 1;
    	        	// Reached only when a word alone is too wide. The word is cut one character at
    	        	// a time from its end until it fits, and trimOffset ends one higher than the
    	        	// number of characters removed.
    	        	nextLine = (String)cachedWords.elementAt(i);
    	        	while(font.stringWidth(nextLine) > maxWidth)
    	        	{
    	        		nextLine = nextLine.substring(0, nextLine.length() - 1);
    	        		trimOffset++;
    	        	}
    	        	// The front part that fits becomes a line on its own straight away.
    	        	cachedLines.addElement(nextLine);
    	        	
    	        	nextLine = (String)cachedWords.elementAt(i);
    	        	// Carries the characters cut off the end of the over-wide word into the next
    	        	// line. trimOffset - 1 is how many were removed. For example, a 10-character
    	        	// word that needs 3 characters trimmed ends with trimOffset 4: its first 7
    	        	// characters are stored as a line, and currentLine starts with the last 3 plus
    	        	// a space.
    	        	currentLine = nextLine.substring(nextLine.length()-(trimOffset-1),nextLine.length()) + " ";
    	        	lineIsEmpty = false;
    			}
    			else
    			{
    				// The current line is full: it is stored, the line is reset, and i is stepped
    				// back so the same word is tried again on the empty line. Because of that step
    				// back, the last-word check below does not fire on this pass, so the final
    				// line is not stored twice.
    				cachedLines.addElement(currentLine);
    				currentLine = "";
    				lineIsEmpty = true;
    				i--;
    			} 
    			// Once the last word has been placed, whatever is in currentLine becomes the final
    			// line. Example: take the words "aa" and "bb" where only one fits per line. Pass 0
    			// builds "aa ". Pass 1 stores "aa " and steps back. Pass 1 then runs again, puts
    			// "bb " on the empty line and, as this is the last word, stores it, giving two
    			// lines.
    			if(i == cachedWords.size() - 1)
    			{
    				cachedLines.addElement(currentLine);			
    			}
    		}
    		String[] returnLines = new String[cachedLines.size()];
            for( int i = 0; i < cachedLines.size(); i++ )
            {
            	returnLines[ i ] = ( String )cachedLines.elementAt( i);
            }
            // Asks for garbage collection after each wrap, so each load asks five times.
            System.gc();
            return returnLines;
    	}

    	/**
    	 * The same greedy wrap as wrapText, except that the font and width come in as arguments
    	 * and each returned line is trimmed. It always splits on spaces, so text without a space
    	 * stays a single token. Empty text becomes one empty token, which yields one empty line
    	 * rather than an empty array.
    	 */
    	private static String[] wrapTextWithFont(String text, int maxWidth, Font font)
    	{
    		Vector cachedWords = new Vector();
    	    Vector cachedLines = new Vector();
    	    String delimiters = " ";
    	    String currentLine = "";
    	    boolean lineIsEmpty = true;
    	    int last = 0;
    	    String nextLine = null;
    	    
    	    // First we must slice length within the width into chunks
    	    int startIndex = 0;
    		
    		// Seperate the strings into tokens delimited by the delimiters
    		
    		while( last != -1 )
	    	{
	    		// Each single space ends a token, with the same empty-token cases as wrapText.
	    		last = text.indexOf(delimiters, startIndex);  
	    		if( last != -1)
	    		{
	    			cachedWords.addElement(text.substring(startIndex, last));
	    			startIndex = last + 1;
	    		}
	    		else
	    		{
	    			cachedWords.addElement(text.substring(startIndex ,text.length()));
	    		}
	    	}
    	    
    		for( int i = 0; i < cachedWords.size(); i++ )
    		{
    			// Automatically seperate strings which surpass limit into segments smaller than a given maximum width
    			if( font.stringWidth( currentLine + ( String )cachedWords.elementAt( i ) ) <= maxWidth )
    			{
    				currentLine += ( String )cachedWords.elementAt( i ) + " ";
    				lineIsEmpty = false;
    			}
    			else if( lineIsEmpty )
    			{  
    			/** when additional wrapping is required **/
    				int trimOffset = 1;
    	        	nextLine = (String)cachedWords.elementAt(i);
    	        	while(font.stringWidth(nextLine) > maxWidth)
    	        	{
    	        		nextLine = nextLine.substring(0, nextLine.length() - 1);
    	        		trimOffset++;
    	        	}
    	        	cachedLines.addElement(nextLine);
    	        	
    	        	nextLine = (String)cachedWords.elementAt(i);
    	        	// Carries the cut-off tail into the next line, as wrapText does. For a
    	        	// 6-character word cut down to 4, trimOffset is 3, and the last 2 characters
    	        	// start the next line.
    	        	currentLine = nextLine.substring(nextLine.length()-(trimOffset-1),nextLine.length()) + " ";
    	        	lineIsEmpty = false;
    			}
    			else
    			{
    				// Stores the full line and steps i back so the word is retried on an empty
    				// line; this also keeps the last-word check from firing on this pass.
    				cachedLines.addElement(currentLine);
    				currentLine = "";
    				lineIsEmpty = true;
    				i--;
    			} 
    			if(i == cachedWords.size() - 1)
    			{
    				cachedLines.addElement(currentLine);			
    			}
    		}
    		String[] returnLines = new String[cachedLines.size()];
            for( int i = 0; i < cachedLines.size(); i++ )
            {
            	// trim drops the space appended after the last word of each line, so these lines,
            	// unlike wrapText's, end on a visible character.
            	returnLines[ i ] = ( ( String )cachedLines.elementAt( i ) ).trim();
            }
           
            return returnLines;
    	}
    	/**
    	 * Reads "/languages.txt" with the same line splitting as readLines, then chooses the
    	 * layout from the numLocales application property. The value "2" means six lines: names at
    	 * 0 and 1, titles at 2 and 3, hints at 4 and 5. Any other value means fifteen lines: five
    	 * names, then five titles, then five hints. The property must be present, because equals
    	 * is called on the value getAppProperty returns. The results go into static fields, so
    	 * every instance sees them.
    	 */
    	public static void loadLocales( WorldClock3D midlet )
        {
             StringBuffer parser = new StringBuffer();
             String[] data = new String[175];
            try
            {
                // As in readLines, any exception while opening or reading is printed, and the
                // characters gathered so far are still split.
                Reader in = new InputStreamReader(parser.getClass().getResourceAsStream("/languages.txt"), "UTF-8");
                char[] buff = new char[1];
                int i = 0;
                while(i!=-1)
                {
                    i = in.read(buff,0,buff.length);
                    parser.append(buff);
                }
                in.close();
            } catch (Exception exception){  System.out.println( exception );}

            String content = new String(parser);
            parser = new StringBuffer();
            int x = 0;
            for( int i = 0; i < content.length(); i++ ) {
                char c;
                if( ( c = content.charAt( i ) ) == '\n' || c == '\r' )
                /** Whenever the linefeed character, or newline character is encountered**/
                {
                    // Empty lines are skipped, so the positions used below count non-empty lines
                    // only.
                    if( parser.length() != 0 ) {
                        /** If it's not a consecutive line**/
                        data[x] = new String( parser );
                        parser = new StringBuffer();
                        x++;
                    }
                }
                else {
                    parser.append( c );
                }
            }
            // Compared as text, so only the exact string "2" selects the two-locale layout.
            if( midlet.getAppProperty( "numLocales" ).equals( "2" ) ) {
                LocalizedText.localeNames = new String[] { data[0], data[1] };
                LocalizedText.localeTitles = new String[] { data[2], data[3] };
                LocalizedText.localeHints = new String[] { data[4], data[5] };
            }
            else {
                LocalizedText.localeNames = new String[5];
                LocalizedText.localeTitles = new String[5];
                LocalizedText.localeHints = new String[5];
                for( int i = 0; i < 5; i++ ) {
                    LocalizedText.localeNames[i] = data[i];
                    LocalizedText.localeTitles[i] = data[i + 5];
                    LocalizedText.localeHints[i] = data[i + 10];
                }
            }
        }
}

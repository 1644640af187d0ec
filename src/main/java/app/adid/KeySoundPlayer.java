/*
 * Plays short recorded clips through an Android SoundPool: one clip per calculator key, or a
 * spoken number built by chaining digit and unit clips. init creates the pool, and only when
 * AppSettings reports voice enabled does loadSounds fill the sound-ID fields. playKey and
 * playSequence then look those IDs up by key string or by character. speakNumber turns a numeric
 * string into a character sequence, using SpokenNumberFormatter for values outside ±0.001, and
 * plays it one clip at a time with 400 ms sleeps, so it blocks its calling thread. The static
 * playing flag lets another thread cut a sequence short, and release frees the pool and nulls it
 * so later play calls make no sound.
 */
package app.adid;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import com.taltedex.calculation.R;
import com.taltedex.calculation.g.AppSettings;

public class KeySoundPlayer {

    /**
     * Null until init or loadSounds creates it, and null again after release; both play methods
     * check it before use.
     */
    public SoundPool soundPool;
    private Context context;
    int pendingIndex = 0;

    /**
     * Each of these holds the ID returned by SoundPool.load. They stay 0 when loadSounds never
     * ran, for example with voice turned off, so play is then called with ID 0.
     */
    public int zeroSound;
    public int oneSound;
    public int twoSound;
    public int threeSound;
    public int fourSound;
    public int fiveSound;
    public int sixSound;
    public int sevenSound;
    public int eightSound;
    public int nineSound;
    /**
     * Used only by playSequence for minus signs and 负; playKey's "-" key uses minusSound instead.
     */
    public int signSound;
    public int pointSound;
    public int percentSound;
    public int plusSound;
    public int minusSound;
    public int multiplySound;
    public int divideSound;
    public int acSound;
    public int delSound;
    public int equalSound;
    public int arcsinSound;
    public int arccosSound;
    public int arctanSound;
    public int modSound;
    public int square2Sound;
    public int square3Sound;
    public int sqrt2Sound;
    public int sqrt3Sound;
    public int oppositeSound;
    public int degSound;
    public int radSound;
    public int memoryAddSound;
    public int memorySubtractSound;
    public int memoryClearSound;
    public int memoryRecallSound;
    public int functionSound;
    public int arcFunctionSound;
    /**
     * The unit clips from here to hundredMillionSound are reached only through playSequence, when
     * the formatted number contains the matching character.
     */
    public int tenSound; //十
    public int hundredSound; //百
    public int thousandSound; //千
    public int tenThousandSound; //万
    public int hundredMillionSound; //亿
    public int factorialSound; //阶乘
    public int leftBracketSound; //左括号
    public int rightBracketSound; //右括号
    public int sinSound;
    public int cosSound;
    public int logSound;
    public int tanSound;
    public int eSound;
    public int radicalSound; //根号
    /**
     * Played for the 'E' that Double.toString writes in exponent form, which speakNumber hits for
     * tiny values such as 0.0005.
     */
    public int expESound;//科学计数法
    public int lnSound; //自然对数
    public int piSound;
    public int powSound;
    public int reciprocalSound;

    /**
     * Only stores the context; no pool exists and no sound can play until init is called.
     */
    public KeySoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * Builds a new pool every call, allowing at most 10 streams at once on the music stream. The
     * pool exists even when context is null or voice is off, so playKey then goes on to call play
     * with IDs that are still 0.
     */
    public void init(Context context) {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        if (context == null) {
            return;
        }

        // The voice setting is read only here, so turning voice on later needs another init before
        // clips are loaded.
        AppSettings appSettings = new AppSettings(context);
        if (appSettings.isVoice()) {
            loadSounds(context);
        }
    }

    //播放按键音
    public void playKey(String key) {
        // Catches any exception; a null key makes the String switch throw NullPointerException,
        // which is printed and ignored.
        try {
            if (soundPool == null) {
                return;
            }

            // Keys with no case play nothing. Each play uses full left and right volume, priority
            // 1, loop 0 (play once) and rate 1 (normal speed).
            switch (key) {
                case "0":
                    soundPool.play(zeroSound, 1, 1, 1, 0, 1);
                    break;
                case "1":
                    soundPool.play(oneSound, 1, 1, 1, 0, 1);
                    break;
                case "2":
                    soundPool.play(twoSound, 1, 1, 1, 0, 1);
                    break;
                case "3":
                    soundPool.play(threeSound, 1, 1, 1, 0, 1);
                    break;
                case "4":
                    soundPool.play(fourSound, 1, 1, 1, 0, 1);
                    break;
                case "5":
                    soundPool.play(fiveSound, 1, 1, 1, 0, 1);
                    break;
                case "6":
                    soundPool.play(sixSound, 1, 1, 1, 0, 1);
                    break;
                case "7":
                    soundPool.play(sevenSound, 1, 1, 1, 0, 1);
                    break;
                case "8":
                    soundPool.play(eightSound, 1, 1, 1, 0, 1);
                    break;
                case "9":
                    soundPool.play(nineSound, 1, 1, 1, 0, 1);
                    break;
                case ".":
                    soundPool.play(pointSound, 1, 1, 1, 0, 1);
                    break;
                case "%":
                    soundPool.play(percentSound, 1, 1, 1, 0, 1);
                    break;
                case "+":
                    soundPool.play(plusSound, 1, 1, 1, 0, 1);
                    break;
                case "-":
                    soundPool.play(minusSound, 1, 1, 1, 0, 1);
                    break;
                case "×":
                    soundPool.play(multiplySound, 1, 1, 1, 0, 1);
                    break;
                case "÷":
                    soundPool.play(divideSound, 1, 1, 1, 0, 1);
                    break;
                case "=":
                    soundPool.play(equalSound, 1, 1, 1, 0, 1);
                    break;
                // The clear key arrives as "C" but plays the clip loaded from R.raw.ac.
                case "C":
                    soundPool.play(acSound, 1, 1, 1, 0, 1);
                    break;
                case "DEL":
                    soundPool.play(delSound, 1, 1, 1, 0, 1);
                    break;
                case "sin":
                    soundPool.play(sinSound, 1, 1, 1, 0, 1);
                    break;
                case "cos":
                    soundPool.play(cosSound, 1, 1, 1, 0, 1);
                    break;
                case "lg":
                    soundPool.play(logSound, 1, 1, 1, 0, 1);
                    break;
                case "tan":
                    soundPool.play(tanSound, 1, 1, 1, 0, 1);
                    break;
                case "√":
                    soundPool.play(radicalSound, 1, 1, 1, 0, 1);
                    break;
                case "(":
                    soundPool.play(leftBracketSound, 1, 1, 1, 0, 1);
                    break;
                case ")":
                    soundPool.play(rightBracketSound, 1, 1, 1, 0, 1);
                    break;
                case "n!":
                    soundPool.play(factorialSound, 1, 1, 1, 0, 1);
                    break;
                case "e":
                    soundPool.play(eSound, 1, 1, 1, 0, 1);
                    break;
                case "ln":
                    soundPool.play(lnSound, 1, 1, 1, 0, 1);
                    break;
                case "π":
                    soundPool.play(piSound, 1, 1, 1, 0, 1);
                    break;
                case "^":
                    soundPool.play(powSound, 1, 1, 1, 0, 1);
                    break;
                // "1/X" and "^(-1)" both play reciprocalSound.
                case "1/X":
                    soundPool.play(reciprocalSound, 1, 1, 1, 0, 1);
                    break;
                case "^(2)":
                    soundPool.play(square2Sound, 1, 1, 1, 0, 1);
                    break;
                case "^(3)":
                    soundPool.play(square3Sound, 1, 1, 1, 0, 1);
                    break;
                case "^(-1)":
                    soundPool.play(reciprocalSound, 1, 1, 1, 0, 1);
                    break;
                case "asin":
                    soundPool.play(arcsinSound, 1, 1, 1, 0, 1);
                    break;
                case "acos":
                    soundPool.play(arccosSound, 1, 1, 1, 0, 1);
                    break;
                case "atan":
                    soundPool.play(arctanSound, 1, 1, 1, 0, 1);
                    break;
                case "3√":
                    soundPool.play(sqrt3Sound, 1, 1, 1, 0, 1);
                    break;
                case "mod":
                    soundPool.play(modSound, 1, 1, 1, 0, 1);
                    break;
                case "×(-1)":
                    soundPool.play(oppositeSound, 1, 1, 1, 0, 1);
                    break;
                case "2√":
                    soundPool.play(sqrt2Sound, 1, 1, 1, 0, 1);
                    break;
                case "deg":
                    soundPool.play(degSound, 1, 1, 1, 0, 1);
                    break;
                case "rad":
                    soundPool.play(radSound, 1, 1, 1, 0, 1);
                    break;
                case "mAdd":
                    soundPool.play(memoryAddSound, 1, 1, 1, 0, 1);
                    break;
                case "mSub":
                    soundPool.play(memorySubtractSound, 1, 1, 1, 0, 1);
                    break;
                case "mc":
                    soundPool.play(memoryClearSound, 1, 1, 1, 0, 1);
                    break;
                case "mr":
                    soundPool.play(memoryRecallSound, 1, 1, 1, 0, 1);
                    break;
                case "function":
                    soundPool.play(functionSound, 1, 1, 1, 0, 1);
                    break;
                case "aFunction":
                    soundPool.play(arcFunctionSound, 1, 1, 1, 0, 1);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //播放数字
    public void speakNumber(String string) {
        // Set before parsing, so a later NumberFormatException from a non-numeric string (not
        // caught here) still leaves playing true.
        playing = true;
        double number = Double.parseDouble(string);

        //停顿一下
        pauseBetweenSounds();

        // Values with magnitude at most 0.001, including exactly 0.001 and zero, go to the else
        // branch and skip the formatter.
        if (number > 0.001 || number < -0.001) {
            // playSequence voices only the characters in its switch, so any other character in the
            // formatter's result is skipped silently. Any "亿万" pair is cut to "亿", so only the
            // hundred-million clip plays there.
            formattedNumber = SpokenNumberFormatter.toChineseNumber(number);
            formattedNumber = formattedNumber.replaceAll("亿万", "亿");
            // At a magnitude of 10000000 and above, positive or negative, only the formatted
            // number is played.
            if (string.contains(".") && Math.abs(number) < 10000000) {
                // Takes the raw text from the first '.' on; for "12.5" this is ".5", and
                // playSequence voices it as point then five after the formatted part.
                decimalPart = string.substring(string.indexOf("."));
                playSequence(formattedNumber + decimalPart);
                return;
            }
            // Reached when the input has no '.' or its magnitude is 10000000 or more, so no
            // decimal digits are voiced.
            playSequence(formattedNumber);
        } else {
            // Uses Double.toString: 0 gives "0.0", turned into "0" below; 0.0005 gives "5.0E-4",
            // voiced as five, point, zero, E, sign, four. Negative zero gives "-0.0", which fails
            // the check and is voiced as sign, zero, point, zero.
            string = "" + number;
            if (string.equals("0.0")) {
                string = "0";
            }
            playSequence(string);
        }
    }

    /**
     * Walks the string one character at a time. Each character that has a case plays its clip and
     * then sleeps 400 ms, so "12.5" takes about 1.6 s after speakNumber's opening pause.
     * Characters with no case are skipped without a pause.
     */
    private void playSequence(String name) {

        for (int i = 0; i < name.length(); i++) {
            // Checked before each character, so clearing playing elsewhere stops the sequence
            // after the clip now sounding and its pause.
            if (!playing) {
                break;
            }
            // Uses continue, not break, so a null pool runs the loop to the end in silence with no
            // sleeps.
            if (soundPool == null) {
                continue;
            }
            // Arabic and Chinese digits share one clip each, and '－', '-' and 负 all play
            // signSound.
            switch (name.charAt(i)) {
                case '0':
                case '零':
                    soundPool.play(zeroSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '1':
                case '一':
                    soundPool.play(oneSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '2':
                case '二':
                    soundPool.play(twoSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '3':
                case '三':
                    soundPool.play(threeSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '4':
                case '四':
                    soundPool.play(fourSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '5':
                case '五':
                    soundPool.play(fiveSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '6':
                case '六':
                    soundPool.play(sixSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '7':
                case '七':
                    soundPool.play(sevenSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '8':
                case '八':
                    soundPool.play(eightSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '9':
                case '九':
                    soundPool.play(nineSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '.':
                case '点':
                    soundPool.play(pointSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '－':
                case '-':
                    soundPool.play(signSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '十':
                    soundPool.play(tenSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '百':
                    soundPool.play(hundredSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '千':
                    soundPool.play(thousandSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '万':
                    soundPool.play(tenThousandSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '亿':
                    soundPool.play(hundredMillionSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case 'E':
                    soundPool.play(expESound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
                case '负':
                    soundPool.play(signSound, 1, 1, 1, 0, 1);
                    pauseBetweenSounds();
                    break;
            }

        }
    }

    /**
     * Blocks the calling thread for 400 ms. On interruption the trace is printed and the caller
     * goes on, and the thread's interrupt status is no longer set.
     */
    private void pauseBetweenSounds() {
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, playKey returns at once and playSequence plays nothing; a second call finds null
     * and does nothing.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }


    /**
     * Instance fields that only speakNumber writes and reads, overwritten on each call.
     */
    private String formattedNumber;
    private String decimalPart;

    /**
     * Static, so all instances share it. speakNumber sets it true. Setting it false from another
     * thread stops a running playSequence at the next character.
     */
    public static volatile boolean playing = false;

    /**
     * Creates a pool if none exists, then registers every clip. SoundPool.load returns an ID at
     * once and decodes in the background, so a play made right after init may not sound yet.
     */
    private void loadSounds(Context context) {
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        // One try covers all loads, so an exception on one leaves that field and every later one
        // at its old value, which is 0 on the first run.
        try {
            zeroSound = soundPool.load(context, R.raw.zero, 1);
            oneSound = soundPool.load(context, R.raw.one, 1);
            twoSound = soundPool.load(context, R.raw.two, 1);
            threeSound = soundPool.load(context, R.raw.three, 1);
            fourSound = soundPool.load(context, R.raw.four, 1);
            fiveSound = soundPool.load(context, R.raw.five, 1);
            sixSound = soundPool.load(context, R.raw.six, 1);
            sevenSound = soundPool.load(context, R.raw.seven, 1);
            eightSound = soundPool.load(context, R.raw.eight, 1);
            nineSound = soundPool.load(context, R.raw.nine, 1);
            pointSound = soundPool.load(context, R.raw.point, 1);
            percentSound = soundPool.load(context, R.raw.percent, 1);
            plusSound = soundPool.load(context, R.raw.plus, 1);
            minusSound = soundPool.load(context, R.raw.minus, 1);
            multiplySound = soundPool.load(context, R.raw.multiply, 1);
            divideSound = soundPool.load(context, R.raw.divide, 1);
            acSound = soundPool.load(context, R.raw.ac, 1);
            delSound = soundPool.load(context, R.raw.del, 1);
            equalSound = soundPool.load(context, R.raw.equal, 1);
            arcsinSound = soundPool.load(context, R.raw.arcsin, 1);
            arccosSound = soundPool.load(context, R.raw.arccos, 1);
            arctanSound = soundPool.load(context, R.raw.arctan, 1);
            modSound = soundPool.load(context, R.raw.mod, 1);
            square2Sound = soundPool.load(context, R.raw.square2, 1);
            square3Sound = soundPool.load(context, R.raw.square3, 1);
            sqrt2Sound = soundPool.load(context, R.raw.sqrt2, 1);
            sqrt3Sound = soundPool.load(context, R.raw.sqrt3, 1);
            oppositeSound = soundPool.load(context, R.raw.opposite, 1);
            degSound = soundPool.load(context, R.raw.deg, 1);
            radSound = soundPool.load(context, R.raw.rad, 1);
            memoryAddSound = soundPool.load(context, R.raw.m_add, 1);
            memorySubtractSound = soundPool.load(context, R.raw.m_sub, 1);
            memoryClearSound = soundPool.load(context, R.raw.mc, 1);
            memoryRecallSound = soundPool.load(context, R.raw.mr, 1);
            functionSound = soundPool.load(context, R.raw.function, 1);
            arcFunctionSound = soundPool.load(context, R.raw.arcfunction, 1);
            tenSound = soundPool.load(context, R.raw.ten, 1);
            hundredSound = soundPool.load(context, R.raw.hundred, 1);
            thousandSound = soundPool.load(context, R.raw.thousand, 1);
            tenThousandSound = soundPool.load(context, R.raw.tenthousand, 1);
            hundredMillionSound = soundPool.load(context, R.raw.hundredmillion, 1);
            // signSound is loaded from the resource named fuhao.
            signSound = soundPool.load(context, R.raw.fuhao, 1);
            factorialSound = soundPool.load(context, R.raw.factorial, 1);
            leftBracketSound = soundPool.load(context, R.raw.leftbracket, 1);
            rightBracketSound = soundPool.load(context, R.raw.rightbracket, 1);
            sinSound = soundPool.load(context, R.raw.sin, 1);
            cosSound = soundPool.load(context, R.raw.cos, 1);
            logSound = soundPool.load(context, R.raw.log, 1);
            tanSound = soundPool.load(context, R.raw.tan, 1);
            eSound = soundPool.load(context, R.raw.e, 1);
            radicalSound = soundPool.load(context, R.raw.radical, 1);
            expESound = soundPool.load(context, R.raw.ede, 1);
            lnSound = soundPool.load(context, R.raw.ln, 1);
            piSound = soundPool.load(context, R.raw.pi, 1);
            powSound = soundPool.load(context, R.raw.pow, 1);
            reciprocalSound = soundPool.load(context, R.raw.reciprocal, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Checks the util helpers: Statistics over a range of an array, FileOutput writing one value per
 * line, and LoggerFactory output with and without a config.conf in the working directory.
 */
package com.zennonix.speakerecognitionlibrary.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class UtilTest {

    @Test
    public void statisticsGiveMeanStandardDeviationAndMaximum() {
        double[] d = {9, 1, 5, 7};
        int[] n = {9, 1, 5, 7};
        // The range is from index 1 up to, but not including, index 3: the mean of 1 and 5 is 3. A
        // deviation of 2 means division by the count (2); dividing by count minus one would give
        // about 2.83. max over indices 1 to 3 skips the 9 at index 0.
        assertEquals(3.0, Statistics.mean(d, 1, 3), 1e-12);
        assertEquals(2.0, Statistics.std(d, 1, 3), 1e-12);
        assertEquals(2.0, Statistics.std(n, 1, 3), 1e-12);
        assertEquals(7.0, Statistics.max(d, 1, 4), 1e-12);
        assertEquals(7.0, Statistics.max(n, 1, 4), 1e-12);
    }

    @Test
    public void arraysArePrintedOneValueALine() throws Exception {
        FileOutput.printArray("doubles.txt", new double[]{1.5, -2});
        FileOutput.printArray("ints.txt", new int[]{3, 4});
        // An empty file name must not throw; where that output goes is not checked.
        FileOutput.printArray("", new int[]{5});
        assertEquals(Arrays.asList(String.format("%f", 1.5), String.format("%f", -2.0)),
                Files.readAllLines(new File("doubles.txt").toPath()));
        assertEquals(Arrays.asList("3", "4"), Files.readAllLines(new File("ints.txt").toPath()));
    }

    @Test
    public void loggerFollowsConfigConf() throws Exception {
        // Without config.conf, debug lines are printed and log lines are not; with work 0 and log
        // 1 it is the other way round.
        assertEquals("[DEBUG] d\n", logged());

        File conf = new File("config.conf");
        try {
            Files.write(conf.toPath(), "work 0\nlog 1\n".getBytes());
            assertEquals("[LOG] l\n", logged());
        } finally {
            conf.delete();
        }
    }

    private static String logged() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out is captured while the logger runs, and finally restores it even if a call
        // throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            LoggerFactory logger = new LoggerFactory();
            logger.debug("d");
            logger.log("l");
        } finally {
            System.setOut(out);
        }
        // Line separators are normalized so the expected strings hold on every platform.
        return buffer.toString().replace(System.lineSeparator(), "\n");
    }
}

/*
 * Loads MFCC, GMM and command-length settings from three properties files, named relative to the
 * working directory, once when the class is first used. The values are kept in shared static
 * fields that the GMM-building and scoring code reads. A key that is missing falls back to the
 * default given in its getProperty call. If a file cannot be read, the IOException is only logged
 * and every key of that file takes its default.
 */
package sydetix.model.extra;

import com.zennonix.speakerecognitionlibrary.gmm.GmmParameters;
import com.zennonix.speakerecognitionlibrary.mfcc.MfccParameters;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Settings {

    public static MfccParameters    mfccParameters;
    public static GmmParameters     gmmParameters;

    public static int               commandLength;
    
    static{
        // Runs on class initialisation; a value that is not a number makes parseInt or parseDouble
        // throw, which surfaces as an ExceptionInInitializerError.
        LoadConfig("gmm.conf", "features.conf", "other.conf");
    }

    public static GmmParameters getGmmParameters(){

        return gmmParameters;
    }

    public static MfccParameters getMfccParameters(){

        return mfccParameters;
    }

    /**
     * Can also be called later to replace all three groups of settings from other files; each file
     * is read and applied in turn.
     */
    public static void LoadConfig( String gmmConf,
                                    String mfccConf,
                                    String otherConf){

        Properties mfccProp = new Properties();

        try (InputStream in = new FileInputStream(mfccConf)) {
            mfccProp.load(in);
        } catch (IOException ex) {
            Logger.getLogger(Settings.class.getName()).log(Level.SEVERE, null, ex);
        }

        mfccParameters = new MfccParameters(Integer.parseInt(mfccProp.getProperty("frameLength", "20")),
                                            Integer.parseInt(mfccProp.getProperty("frameOverlap", "10")),
                                            Integer.parseInt(mfccProp.getProperty("featureNumber", "12")),
                                            Integer.parseInt(mfccProp.getProperty("melBankNumber", "28")),
                                            Double.parseDouble(mfccProp.getProperty("smoothing", "0.97")),
                                            Integer.parseInt(mfccProp.getProperty("delta","0")),
                                            Integer.parseInt(mfccProp.getProperty("K", "2")),
                                            false );

        Properties gmmProp = new Properties();

        try (InputStream in = new FileInputStream(gmmConf)) {
            gmmProp.load(in);
        } catch (IOException ex) {
            Logger.getLogger(Settings.class.getName()).log(Level.SEVERE, null, ex);
        }

        gmmParameters = new GmmParameters(Integer.parseInt(gmmProp.getProperty("clusterNumber", "4")),
                                        Integer.parseInt(gmmProp.getProperty("dimension", "12")));

        Properties otherProp = new Properties();

        try (InputStream in = new FileInputStream(otherConf)) {
            otherProp.load(in);
        } catch (IOException ex) {
            Logger.getLogger(Settings.class.getName()).log(Level.SEVERE, null, ex);
        }

        commandLength = Integer.parseInt(otherProp.getProperty("commandLength", "3000"));
    }
}

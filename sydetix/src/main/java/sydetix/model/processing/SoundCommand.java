/*
 * Pairs a command name with a GMM read from a model file, using the GMM parameters from Settings;
 * GetModel returns it as Object, which selectors cast back to Gmm.
 */
package sydetix.model.processing;

import com.zennonix.speakerecognitionlibrary.gmm.Gmm;

import sydetix.model.extra.Settings;
import sydetix.model.interfaces.Command;

public class SoundCommand implements Command {

    private String      m_name;
    private Gmm         m_soundModel;

    public String GetName() {
        return m_name;
    }
    
    public void SetModel(String pathToModelFile) {
        m_soundModel = new Gmm(pathToModelFile, Settings.gmmParameters);
    }

    public void SetName(String name) {
        m_name = name;
    }

    public Object GetModel() {
        return m_soundModel;
    }

}

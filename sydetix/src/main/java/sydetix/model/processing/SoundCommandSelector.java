package sydetix.model.processing;

import com.zennonix.speakerecognitionlibrary.gmm.Gmm;
import com.zennonix.speakerecognitionlibrary.gmm.GmmTest;
import com.zennonix.speakerecognitionlibrary.mfcc.Mfcc;

import sydetix.model.extra.Settings;
import sydetix.model.interfaces.Command;
import sydetix.model.interfaces.CommandSelector;

import java.util.ArrayList;
import java.util.List;

public class SoundCommandSelector implements CommandSelector{

    private List<Command>                   m_commandList;

    public SoundCommandSelector() {

        m_commandList = new ArrayList<Command>();
    }

    /**
     * Scores the sample against every command and returns the one with the highest likelihood. The
     * result is null when the list is empty, when no command scores above -1000.0 (or none can be
     * scored), or when the best score is exactly 0.0.
     */
    public Command SelectCommand(String pathToSampleFile) {

        if( !m_commandList.isEmpty()){

            double      probability = -1000.0;
            int         position = -1;
            double      testProbability;
            GmmTest     test;

            // Features are extracted once and reused for every command.
            Mfcc mfcc = new Mfcc(pathToSampleFile, Settings.mfccParameters);

            for(int i = 0; i < m_commandList.size(); i++){

                try {
                    test = new GmmTest((Gmm) m_commandList.get(i).GetModel(), mfcc.getFrames());
                    testProbability = test.GetLikeliHood();
                    System.out.println(m_commandList.get(i).GetName() + ": " + testProbability);
                    if(probability < testProbability){
                        probability = testProbability;
                        position = i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(position != -1 && probability != 0.0){
                System.out.print( "\n****************************\n"
                    + "TEST: " + probability + " " + m_commandList.get(position).GetName());
                return m_commandList.get(position);
            }
        }
        return null;
    }

    public void AddCommand(Command command) {

        // Only SoundCommand instances are accepted. Any other Command type throws
        // ClassCastException.
        m_commandList.add((SoundCommand)command);
    }

    public void AddCommandFromModelFile(String pathToModelFile) {

        Command command = new SoundCommand();
        command.SetModel(pathToModelFile);

        int start = -1;
        if(pathToModelFile.lastIndexOf(System.getProperty("file.separator")) > -1)
            start = pathToModelFile.lastIndexOf(System.getProperty("file.separator"));
        // The name is the file name after the last separator, minus its last four characters. For
        // example, "/models/jump.gmm" and "jump.gmm" give "jump".
        command.SetName(pathToModelFile.substring( start + 1, pathToModelFile.length()-4 ) );
        m_commandList.add(command);
    }

    public void AddCommandFromModelFile(String pathToModelFile, String name) {

        Command command = new SoundCommand();
        command.SetModel(pathToModelFile);

        command.SetName(name);
        m_commandList.add(command);
    }

    public int GetNumberOfCommands() {

        return m_commandList.size();
    }

}

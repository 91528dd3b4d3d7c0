package sydetix.model.interfaces;

/**
 * The semantic meaning of a sound command
 * 
 */
public interface Command {

    /**
     * Used to set the model of the command.Must be the same Object type with
     * AddCommand!
     * 
     * @param pathToModelFile path to the model file of the sound or action
     */
    void SetModel(String pathToModelFile);

    /**
     * Used to set the name of the command.
     * Must have also getter!
     * 
     * @param name the name of the command
     */
    void SetName(String name);

    /**
     * Used in CommandSelector implementation.
     *
     * @return the model object of the command
     */
     Object GetModel();

    /**
     * Used in CommandSelector implementation.
     *
     * @return the name of the command
     */
     String GetName();
}

package sydetix.model.interfaces;

/**
 * Interface for every Selector implementation
 */
public interface CommandSelector {

    /**
     * Must implement the selection strategy of the specific algorithm.
     *
     * @param pathToSampleFile path to the recorded sample to select for
     * @return a selected command
     */
     Command SelectCommand(String pathToSampleFile);

    /**
     * Used to add a new command to the selector.
     *
     * @param command Command to add.
     *        Must implement GetModel() overriding from Command.
     */
    void AddCommand(Command command);

    /**
     * If the command is needed to add from a configuration file.
     * Only for simple commands.
     *
     * @param pathToModelFile Path to configuration file.
     */
    void AddCommandFromModelFile(String pathToModelFile);

    /**
     * If the command is needed to add from a configuration file.
     * Only for simple commands.
     * Override if special designed commands are to be added from
     * a configuration file
     * 
     * @param pathToModelFile Path to configuration file.
     * @param name the name of the command
     */
    void AddCommandFromModelFile(String pathToModelFile, String name);

    /**
     * Returns how many commands have been added so far.
     */
    int GetNumberOfCommands();
}

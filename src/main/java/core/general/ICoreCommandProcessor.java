package core.general;

/**
 * Application module that runs beCommand objects and handles the pre-logout step.
 */
public interface ICoreCommandProcessor extends ICoreModule
{
	boolean ProcessCommand(beCommand command);
	void BeforeLogoutCommand();
}

/*
 * Shows each application command's Command text as a toast through the Registry singleton and
 * returns true. Any exception is published with this class and method name, and false is returned
 * instead.
 */
package com.elledor.app.Application;

import core.exceptions.ExceptionsManager;
import core.general.ICoreCommandProcessor;
import core.general.Registry;
import core.general.beCommand;

/**
 * Procesador de comandos de la aplicacion
 *
 */
public class AppCommandProcessor implements ICoreCommandProcessor
{

    public boolean ProcessCommand(beCommand AppCommand)
    {
        boolean result = false;

        try
        {
            Registry reg = Registry.GetInstance();
            reg.ShowToast("APPLICATION COMMAND: " + AppCommand.Command);
            result = true;
        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, this.getClass().getName(), "ProcessCommand");
        }

        return result;
    }

    /**
     * Does nothing before logout.
     */
    @Override
    public void BeforeLogoutCommand() {
    }

}

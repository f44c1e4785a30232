/*
 * Singleton that reports the total horse count: the business app version asks the server through
 * HorseCounterServiceTask, and other versions count the horses held in HorsesViewModel.
 */
package de.norbenor.smarthorses.modules.horses.service;

import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.horses.vo.HorseCounterRestResponse;

public class HorseServiceManager {

    private static final HorseServiceManager ourInstance = new HorseServiceManager();

    public static HorseServiceManager getInstance() {
        return ourInstance;
    }

    protected AppManager appManager;
    protected HorsesViewModel horsesVModel;

    private HorseServiceManager() {
        appManager = AppManager.getInstance();
        horsesVModel = HorsesViewModel.getInstance();
    }

    public int getTotalHorsesCounter() {
        int result = 0;
        if (appManager.isAppVersionBusiness()) {
            HorseCounterServiceTask serviceTask = new HorseCounterServiceTask();
            try {
                // get() blocks the calling thread until the task finishes; any exception,
                // including a null response, leaves the result at 0.
                result = ((HorseCounterRestResponse) serviceTask.execute("").get()).counter;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // outside the business app the in-memory horses are counted
            result = horsesVModel.getHorses().size();
        }

        return result;
    }
}

package norvomex.antivirus.model;

/**
 * Values of APP_STATE.CURRENT_ACTIVE_OPTION; 0, its default, is the trial.
 */
public class ActiveOption {
    public static final int ACTIVATION_OPTION_CODE = 1;
}

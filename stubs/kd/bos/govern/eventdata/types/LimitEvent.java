package kd.bos.govern.eventdata.types;

/**
 * Stand-in for the platform governance module's limit events.
 */
public class LimitEvent {

    public static class ComponentLimitEvent extends LimitEvent {

        private static final ComponentLimitEvent INSTANCE = new ComponentLimitEvent();

        public static ComponentLimitEvent getInstance() {
            return INSTANCE;
        }
    }
}

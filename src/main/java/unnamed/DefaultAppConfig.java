package unnamed;

/**
 * Stand-in for the outside SDK's default configuration handed to AppBootstrap.init (see there).
 */
public class DefaultAppConfig {
}

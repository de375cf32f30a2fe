// Stand-in host (stubs/): Mixin's logger, passed on to slf4j.
package host.mixin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

final class MixinLogger extends LoggerAdapterAbstract {
    private final Logger log;

    MixinLogger(String name) {
        super(name);
        this.log = LoggerFactory.getLogger(name);
    }

    @Override
    public String getType() {
        return "slf4j";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        switch (level) {
            // slf4j has no fatal level, so FATAL messages are logged as errors.
            case FATAL, ERROR -> log.error(message, params);
            case WARN -> log.warn(message, params);
            case INFO -> log.info(message, params);
            case DEBUG -> log.debug(message, params);
            default -> log.trace(message, params);
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        // slf4j prints a trailing Throwable argument as the exception, with its stack trace.
        log(level, message, new Object[] {t});
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }
}

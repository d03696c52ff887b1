package nl.galtatia.logging;

import nl.galtatia.logging.data.Dimension;

/**
 * Projects small mrtd model values that the other projectors share onto logging data objects.
 */
public class MiscProjector {

    private abstract static class SingletonHolder {
        private static final MiscProjector instance = new MiscProjector();
    }

    private MiscProjector() {
    }

    public static MiscProjector create() {
        return SingletonHolder.instance;
    }

    /** A null source yields empty. */
    public Optional<Dimension> from(final nl.galtatia.mrtd.model.Dimension source) {
        if (source == null) {
            return Optional.empty();
        }
        final Dimension target = new Dimension();
        target.setWidth(source.getWidth());
        target.setHeight(source.getHeight());
        return Optional.of(target);
    }
}

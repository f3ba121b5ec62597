/*
 * Namespace of empty abstract classes: seven subclasses of BasePlaceholder, implicitly public and
 * static as interface members. None has fields or methods, so they serve only as distinct types.
 */
package accessibility;

public interface Placeholders {
    abstract class BasePlaceholder {
    }

    abstract class BetaPlaceholder extends BasePlaceholder {
    }

    abstract class GammaPlaceholder extends BasePlaceholder {
    }

    abstract class DeltaPlaceholder extends BasePlaceholder {
    }

    abstract class EpsilonPlaceholder extends BasePlaceholder {
    }

    abstract class ZetaPlaceholder extends BasePlaceholder {
    }

    abstract class EtaPlaceholder extends BasePlaceholder {
    }

    abstract class ThetaPlaceholder extends BasePlaceholder {
    }
}

// Stand-in for Create's kinetic network: it records the stress each member applies.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class KineticNetwork {
    public final Map<KineticBlockEntity, Float> members = new LinkedHashMap<>();

    public void updateStressFor(KineticBlockEntity be, float stress) {
        this.members.put(be, stress);
    }

    public float calculateStress() {
        return (float) this.members.values().stream().mapToDouble(Float::doubleValue).sum();
    }
}

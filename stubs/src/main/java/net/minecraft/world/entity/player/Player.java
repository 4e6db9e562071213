// Stand-in for Minecraft's player. Action-bar messages are kept where the host can read them.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public final List<Component> actionBarMessages = new ArrayList<>();

    protected Player(Level level) {
        super(level);
    }

    /** Overlay messages go to the action bar; this host shows no chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            this.actionBarMessages.add(message);
        }
    }
}

// Stand-in for Sable's ray-cast extension: a cast can ignore one sub-level.
package dev.ryanhcode.sable.mixinterface.clip_overwrite;

import dev.ryanhcode.sable.sublevel.SubLevel;

public interface ClipContextExtension {
    void sable$setIgnoredSubLevel(SubLevel subLevel);
}

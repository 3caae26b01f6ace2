// Stand-in for the Bukkit server API, which no registry here serves: a player-like entity.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}

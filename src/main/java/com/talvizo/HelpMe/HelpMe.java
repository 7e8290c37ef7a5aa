/*
 * Runs a single-slot help-request system for Bukkit servers, with state held in the three public
 * fields shared by getHelp, its delayed timeout task and onCommand. getHelp records the requester,
 * alerts every online player with helpme.accept and schedules a timeout. /haccept clears the
 * request, cancels that timeout and teleports the accepting player to the requester.
 */
package com.talvizo.HelpMe;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class HelpMe extends JavaPlugin {
	/**
	 * Only one request is tracked, so a later getHelp call overwrites whoHelp and cancelHelpId.
	 */
	public boolean gettingHelp = false;
	public Player whoHelp = null;
	public int cancelHelpId = 0;
	public void onEnable() {
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new BlockListener(this), this);
	}

	protected void getHelp(final Player player, String category) {
		gettingHelp = true;
		whoHelp = player;
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.hasPermission("helpme.accept")) {
				p.sendMessage(ChatColor.GOLD + "[HelpMe] " + player.getDisplayName()
						+ " needs help in category: " + category + ". Type /haccept to help them.");
			}
		}
		//1800 ticks = 90 secs
		cancelHelpId = this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				// The flag is rechecked because the task is cancelled on acceptance, but any path
				// that just clears gettingHelp must not trigger this message.
				if (gettingHelp) {
					gettingHelp = false;
					player.sendMessage(ChatColor.GOLD + "[HelpMe] Nobody has responded to your call for help.");
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.hasPermission("helpme.accept")) {
							p.sendMessage(ChatColor.GOLD + "[HelpMe] Nobody has chosen to help " + player.getDisplayName() + ".");
						}
					}
				}
			}
		}, 1800L);
	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("haccept")) {
			if (sender instanceof Player) {
				if (gettingHelp) {
					sender.sendMessage(ChatColor.GOLD + "[HelpMe] Accepting help. Teleporting...");
					gettingHelp = false;
					// Cancelling the timeout stops the requester later being told nobody
					// responded.
					Bukkit.getScheduler().cancelTask(cancelHelpId);
					// The requester may have left since asking, so they are only teleported to
					// while online.
					if (whoHelp.isOnline()) {
						Player player = (Player) sender;
						player.teleport(whoHelp.getLocation());
						whoHelp.sendMessage(ChatColor.GOLD + "You are being helped by: " + sender.getName());
					} else {
						sender.sendMessage(ChatColor.GOLD + "[HelpMe] " + whoHelp.getName() + " is not online.");
					}
				} else {
					sender.sendMessage(ChatColor.GOLD + "[HelpMe] Nobody needs help.");
				}
				// Only in-game senders return true; every other path returns false, which makes
				// Bukkit show the command's usage text.
				return true;
			} else {
				sender.sendMessage("This command can only be run in-game.");
			}
		} else if (cmd.getName().equalsIgnoreCase("helpme")) {
			sender.sendMessage("HelpMe " + this.getDescription().getVersion() + " by Alice. Idea by Bob. (helpme.example)");
			sender.sendMessage("/haccept: accepts help. Op only.");
			sender.sendMessage("To create a HelpMe place a sign that says [HelpMe] on the 1st line, and a category on the next 3 lines.");
			sender.sendMessage("Then place a button below or above the sign.");
			sender.sendMessage("Only Ops (with permission) can create/destroy HelpMe's. They can not be pushed by pistons or exploded.");
		}
		return false;
	}
}

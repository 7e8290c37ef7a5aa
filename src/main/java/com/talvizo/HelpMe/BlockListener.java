/*
 * Listens to Bukkit block and player events to create, use and protect HelpMe structures. A
 * structure is a wall sign whose first line reads "[helpme]" in any letter case, with a stone
 * button directly above or below it. Sign edits and button placements check the helpme.create
 * permission. Right-clicking the button with helpme.use calls plugin.getHelp with the sign's other
 * three lines, unless plugin.gettingHelp is already set. When a player, piston or explosion
 * removes the sign, its button or a block they hang on, the work goes through HelpMeSignCheck or
 * HelpMeButtonCheck into HelpMeDestroy, and its boolean becomes the event's cancel flag. The
 * interact and quit handlers share plugin.gettingHelp, whoHelp and cancelHelpId.
 */
package com.talvizo.HelpMe;

import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.material.Button;
import org.bukkit.material.Sign;

/**
 * HelpMe block listener
 */
public class BlockListener implements Listener {
    /**
     * Owning plugin; only the interact and quit handlers use it, to read and reset its help state
     * and to start help.
     */
    private HelpMe plugin = null;

    
    /**
     * Keeps the plugin reference; the listener still has to be registered with the server before
     * any handler runs.
     */
    public BlockListener(final HelpMe thisplugin) {
        plugin = thisplugin;
    }

    /**
     * Decides whether removing blockon would drop the sign in block, and returns true when that
     * removal must be cancelled. The method goes on only when the sign's attached face leads back
     * to blockon, so a sign that merely stands next to blockon is ignored. Example: a sign at x=10
     * hangs on the block at x=9; breaking x=9 makes the caller look at x+1, and
     * getRelative(attachedFace) gives x=9, which matches. A button directly above is tested before
     * one below, and HelpMeDestroy gives the answer.
     */
    public boolean HelpMeSignCheck(Block block, Player player,Block blockon) {
        if ( block.getTypeId() == Material.WALL_SIGN.getId() ) {
            // Two different Sign types are in play: the imported org.bukkit.material.Sign gives
            // the attached face from block data, and org.bukkit.block.Sign gives the text from
            // block state.
            Sign materialsign = (Sign) block.getState().getData();
            org.bukkit.block.Sign sign = (org.bukkit.block.Sign) block.getState();
            if ( block.getRelative(materialsign.getAttachedFace()).getLocation().equals(blockon.getLocation()) ) {
                // Location.add changes the Location it is called on, but each getLocation call
                // makes a fresh one, so these offsets do not build on each other.
                Block blockabove = block.getLocation().add( 0,1,0 ).getBlock();
                Block blockbelow = block.getLocation().add( 0,-1,0 ).getBlock();
                // The button only has to be in the same column as the sign; the button's own
                // attachment is not checked here.
                if ( blockabove.getTypeId() == Material.STONE_BUTTON.getId() ){
                    return HelpMeDestroy(sign,player);
                } else if ( blockbelow.getTypeId() == Material.STONE_BUTTON.getId() ){
                    return HelpMeDestroy(sign,player);
                }
            }
        }
        return false;
    }
    
    /**
     * Works like HelpMeSignCheck with the roles swapped: block is a stone button, it must hang on
     * blockon, and the sign is looked for directly above the button first, then below.
     */
    public boolean HelpMeButtonCheck(Block block, Player player,Block blockon) {
        if (block.getTypeId() == Material.STONE_BUTTON.getId()) {
            Button button = (Button) block.getState().getData();
            // A button beside blockon that hangs on some other block is not affected by blockon's
            // removal, so it is skipped.
            if ( block.getRelative(button.getAttachedFace()).getLocation().equals(blockon.getLocation()) ) {
                Block blockabove = block.getLocation().add( 0,1,0 ).getBlock();
                Block blockbelow = block.getLocation().add( 0,-1,0 ).getBlock();
                if ( blockabove.getTypeId() == Material.WALL_SIGN.getId() ){
                    // The wall sign type id has just been checked, so casting the state to
                    // org.bukkit.block.Sign is expected to succeed.
                    org.bukkit.block.Sign sign = (org.bukkit.block.Sign) blockabove.getState();
                    return HelpMeDestroy(sign,player);
                } else if ( blockbelow.getTypeId() == Material.WALL_SIGN.getId() ){
                    org.bukkit.block.Sign sign = (org.bukkit.block.Sign) blockbelow.getState();
                    return HelpMeDestroy(sign,player);
                }
            }            
        }
        return false;
    }
    
    /**
     * Returns the value to use as an event's cancel flag: true keeps the structure, false lets the
     * removal go ahead. Signs that are not HelpMe signs always give false, so ordinary signs are
     * never protected.
     */
    public boolean HelpMeDestroy(org.bukkit.block.Sign sign,Player player){   
       // The header is lowercased before comparing, so "[HelpMe]", "[HELPME]" and "[helpme]" are
       // all treated as HelpMe signs.
       String signtext = sign.getLine(0).toLowerCase();
       if ( signtext.equals("[helpme]") ) {
           // With no player (piston and explosion callers pass null) a HelpMe sign always gives
           // true, so only a player holding helpme.destroy can ever take a structure down.
           if (player != null) {
               if (player.hasPermission("helpme.destroy")) {
                   player.sendMessage(ChatColor.GOLD+"[HelpMe] HelpMe destroyed.");
                   // Permitted: the player is told, and false lets the break happen.
                   return false;
               } else {
                    player.sendMessage(ChatColor.GOLD+"[HelpMe] You do not have permission: helpme.destroy.");    
                    // Not permitted: true makes the caller cancel the event, so the blocks stay.
                    return true;
               }
           } else { return true; }
       } else { return false; }
    }
    
    /**
     * Called when a block is destroyed.
     * 
     * @param event
     *            Relevant event details
     */
    @EventHandler(priority=EventPriority.HIGHEST)
    public void onBlockBreak(final BlockBreakEvent event) {
        // Runs at HIGHEST priority and leaves events that earlier listeners already cancelled
        // alone.
        if (event.isCancelled()) return;
        Block block = event.getBlock();
        Player player = event.getPlayer();
        int blocktype = block.getTypeId();
        if ( event.isCancelled() ) { return; }
        // Destruction by breaking button
        if ( blocktype == Material.STONE_BUTTON.getId() ){ 
            // Breaking the button itself: look for a wall sign right above it, then right below,
            // and let HelpMeDestroy decide.
            Block blockabove = block.getLocation().add( 0,1,0 ).getBlock();
            Block blockbelow = block.getLocation().add( 0,-1,0 ).getBlock();
            // Once a sign is found the handler returns whatever the result is, so the
            // supporting-block checks below are not reached for this block.
            if ( blockabove.getTypeId() == Material.WALL_SIGN.getId() ){
                org.bukkit.block.Sign sign = (org.bukkit.block.Sign) blockabove.getState();
                event.setCancelled(HelpMeDestroy(sign,player));
                return;
            } else if ( blockbelow.getTypeId() == Material.WALL_SIGN.getId() ){
                org.bukkit.block.Sign sign = (org.bukkit.block.Sign) blockbelow.getState();
                event.setCancelled(HelpMeDestroy(sign,player));
                return;
            }            
        }
        // Destruction by breaking sign
        if ( blocktype == Material.WALL_SIGN.getId() ){ 
            // Breaking the sign itself: it counts as a HelpMe structure only if a stone button
            // sits right above or below.
            Block blockabove = block.getLocation().add( 0,1,0 ).getBlock();
            Block blockbelow = block.getLocation().add( 0,-1,0 ).getBlock();
            if ( blockabove.getTypeId() == Material.STONE_BUTTON.getId() ){
                org.bukkit.block.Sign sign = (org.bukkit.block.Sign) block.getState();
                event.setCancelled(HelpMeDestroy(sign,player));
                return;
            } else if ( blockbelow.getTypeId() == Material.STONE_BUTTON.getId() ){
                org.bukkit.block.Sign sign = (org.bukkit.block.Sign) block.getState();
                event.setCancelled(HelpMeDestroy(sign,player));
                return;
            }            
        }
        // Destruction by breaking sign's supporting block
        if ( block.getLocation().add( 1,0,0 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            // Breaking a block that a wall sign may hang on: the four horizontal neighbours are
            // each tested in turn. The event was not cancelled on entry, so writing false leaves
            // it as it was, and a true result ends the checks at once.
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( 1,0,0 ).getBlock(),player,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,1 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( 0,0,1 ).getBlock(),player,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( -1,0,0 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( -1,0,0 ).getBlock(),player,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,-1 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( 0,0,-1 ).getBlock(),player,block));
            if (event.isCancelled()) return;
        }
        // Destruction by breaking button's supporting block
        if ( block.getLocation().add( 1,0,0 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            // Same four-way scan for stone buttons that may hang on the broken block, with the
            // sign found from the button through HelpMeButtonCheck.
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 1,0,0 ).getBlock(),player,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,1 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 0,0,1 ).getBlock(),player,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( -1,0,0 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( -1,0,0 ).getBlock(),player,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,-1 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 0,0,-1 ).getBlock(),player,block));
            if (event.isCancelled()) return;
        }
    }
    /**
     * Called when a block is placed
     * 
     * @param event
     *            Relevant event details
     */
    @EventHandler(priority=EventPriority.HIGHEST)
    public void onBlockPlace(final BlockPlaceEvent event) {
        // Skips placements that other listeners already cancelled.
        if (event.isCancelled()) return;
        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();
        int blocktype = block.getTypeId();
        Block blockagainst = event.getBlockAgainst();
        int blocktypeagainst = blockagainst.getTypeId();
        // Prevent placing blocks against a HelpMe sign
        if ( blocktypeagainst == Material.WALL_SIGN.getId() ){
                // A block placed against a wall sign whose header reads [helpme] is always
                // refused, even when the player has permissions, so nothing can be built onto a
                // HelpMe sign.
                org.bukkit.block.Sign sign = (org.bukkit.block.Sign) blockagainst.getState();
                 String signtext = sign.getLine(0).toLowerCase();
                 if ( signtext.equals("[helpme]") ) {
                     event.setCancelled(true);
                     return;
                 }
        }
        // Creation by button placement
        if ( blocktype == Material.STONE_BUTTON.getId() ){
            // Placing a stone button next to a HelpMe sign completes a structure; a sign above is
            // preferred over one below.
            Block blockabove = block.getLocation().add( 0,1,0 ).getBlock();
            Block blockbelow = block.getLocation().add( 0,-1,0 ).getBlock();
            if ( blockabove.getTypeId() == Material.WALL_SIGN.getId() ){
                org.bukkit.block.Sign sign = (org.bukkit.block.Sign) blockabove.getState();
                 String signtext = sign.getLine(0).toLowerCase();
                 if ( signtext.equals("[helpme]") ) {
                     // With helpme.create the placement goes ahead and the player sees the sign's
                     // text; without it the button placement is cancelled.
                     if (player.hasPermission("helpme.create")) {
                         player.sendMessage(ChatColor.GOLD+"[HelpMe] Creating new HelpMe with text:");
                         player.sendMessage(sign.getLine(1)+" "+sign.getLine(2)+" "+sign.getLine(3));
                     } else {
                         player.sendMessage(ChatColor.GOLD + "[HelpMe] You do not have permission: helpme.create.");
                         event.setCancelled(true);
                     }
                 }
            } else if ( blockbelow.getTypeId() == Material.WALL_SIGN.getId() ){
                    // Same creation check for a sign below the button; here each line is trimmed
                    // before the three are joined with single spaces.
                    org.bukkit.block.Sign sign = (org.bukkit.block.Sign) blockbelow.getState();
                    String signtext = sign.getLine(0).toLowerCase();
                    if ( signtext.equals("[helpme]") ) {
                        if (player.hasPermission("helpme.create")) {
                            player.sendMessage(ChatColor.GOLD+"[HelpMe] Creating new HelpMe with text:");
                            player.sendMessage(sign.getLine(1).trim()+" "+sign.getLine(2).trim()+" "+sign.getLine(3).trim());
                        } else {
                            player.sendMessage(ChatColor.GOLD + "[HelpMe] You do not have permission: helpme.create.");
                            event.setCancelled(true);
                        }
                    }        
                }
        }
    }
    
    /**
     * Called when a sign is changed.
     * 
     * @param event
     *            Relevant event details
     */
    @EventHandler(priority=EventPriority.HIGHEST)
    public void onSignChange(final SignChangeEvent event) {
        // Runs at HIGHEST priority and only handles sign edits that are still uncancelled.
        if (event.isCancelled()) return;
        Block block = event.getBlock();
        Player player = event.getPlayer();
        int blocktype = block.getTypeId();
        // Only wall signs can become HelpMe signs; text typed on other signs is ignored.
        if ( blocktype == Material.WALL_SIGN.getId() ){ 

                   // Check header
                   String signtext = event.getLine(0).toLowerCase();
                   // The header is read from the event, which holds the text about to be written,
                   // and compared in lower case.
                   if ( signtext.equals("[helpme]") ) {
                       if (player.hasPermission("helpme.create")) {
                           // Any other spelling, such as "[helpme]", is rewritten to exactly
                           // "[HelpMe]", and the handler returns straight away, so no creation
                           // message is sent for that edit.
                           if (!event.getLine(0).equals("[HelpMe]")) { event.setLine(0, "[HelpMe]"); return; }
                           Block blockabove = block.getLocation().add( 0,1,0 ).getBlock();
                           Block blockbelow = block.getLocation().add( 0,-1,0 ).getBlock();
                           // A button directly above or below means the structure is complete now;
                           // otherwise the player is told to add one, and the sign is kept either
                           // way.
                           if ( blockabove.getTypeId() == Material.STONE_BUTTON.getId() || blockbelow.getTypeId() == Material.STONE_BUTTON.getId() ){
                               player.sendMessage(ChatColor.GOLD+"[HelpMe] Creating new HelpMe with text:");
                               player.sendMessage(event.getLine(1).trim()+" "+event.getLine(2).trim()+" "+event.getLine(3).trim());
                           } else {
                               player.sendMessage(ChatColor.GOLD+"[HelpMe] Now place a button above or below the sign.");           
                           }
                       } else {
                           player.sendMessage(ChatColor.GOLD + "[HelpMe] You do not have permission: helpme.create.");
                           // Cancelling the edit stops the [helpme] text from being written by a
                           // player without helpme.create.
                           event.setCancelled(true);        
                       }
                   }                                   
        }
    }
    /**
     * Called when a piston is extended
     * 
     * @param event
     *            Relevant event details
     */
    @EventHandler(priority=EventPriority.HIGHEST)
    public void onBlockPistonExtend(final BlockPistonExtendEvent event) {
        // Skips piston extensions that were already cancelled.
        if (event.isCancelled()) return;
        // Only the block right in front of the piston is looked at; its four horizontal neighbours
        // are then scanned for signs and buttons that hang on it.
        Block block = event.getBlock().getRelative(event.getDirection());
        // Destruction by moving sign's supporting block
        if ( block.getLocation().add( 1,0,0 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            // No player is passed, so any HelpMe structure hanging on that block makes
            // HelpMeDestroy return true and the whole push is cancelled.
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( 1,0,0 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,1 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( 0,0,1 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( -1,0,0 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( -1,0,0 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,-1 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( 0,0,-1 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        // Destruction by moving button's supporting block
        if ( block.getLocation().add( 1,0,0 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 1,0,0 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,1 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 0,0,1 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( -1,0,0 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( -1,0,0 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,-1 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 0,0,-1 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }     
    }
    /**
     * Called when a sticky piston is retracted
     * 
     * @param event
     *            Relevant event details
     */
    @EventHandler(priority=EventPriority.HIGHEST)
    public void onBlockPistonRetract(final BlockPistonRetractEvent event) {
        // Skips retractions that were already cancelled.
        if (event.isCancelled()) return;
        // Non-sticky pistons pull nothing back, so they cannot move a supporting block and need no
        // check.
        if ( !event.isSticky() ) return;
        // The block beside the piston in its facing direction is used as the block that might
        // move, and the same eight neighbour checks as for extension follow.
        Block block = event.getBlock().getRelative(event.getDirection());
        // Destruction by moving sign's supporting block
        if ( block.getLocation().add( 1,0,0 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            // With a null player any HelpMe sign found makes the retraction cancelled, and the
            // first hit ends the scan.
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( 1,0,0 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,1 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( 0,0,1 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( -1,0,0 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( -1,0,0 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,-1 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
            event.setCancelled(HelpMeSignCheck(block.getLocation().add( 0,0,-1 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        // Destruction by moving button's supporting block
        if ( block.getLocation().add( 1,0,0 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 1,0,0 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,1 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 0,0,1 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( -1,0,0 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( -1,0,0 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }
        if ( block.getLocation().add( 0,0,-1 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
            event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 0,0,-1 ).getBlock(),null,block));
            if (event.isCancelled()) return;
        }     
    }

    /**
     * Called when a player interacts with a block.
     * 
     * @param event
     *            Relevant event details
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void onPlayerInteract(final PlayerInteractEvent event) {
        // MONITOR priority: the handler only reacts to interactions other listeners left
        // uncancelled, and never changes the event.
        if ( event.isCancelled() ) { return; }
        Block block = event.getClickedBlock();
        if ( block == null ) { return; }   
        int blocktype = block.getTypeId();
        Player player = event.getPlayer();
        // Only right-clicks on a stone button count; left-clicks and clicks in the air, where
        // getClickedBlock was null, are ignored.
        if ( event.getAction() != Action.RIGHT_CLICK_BLOCK ) { return; }
        else if ( blocktype != Material.STONE_BUTTON.getId() ) return;
        Block blockabove = block.getLocation().add( 0,1,0 ).getBlock();
        Block blockbelow = block.getLocation().add( 0,-1,0 ).getBlock();
        // A sign directly above the button wins over one below; if both exist, only the upper one
        // is used.
        if ( blockabove.getTypeId() == Material.WALL_SIGN.getId() ){
            org.bukkit.block.Sign sign = (org.bukkit.block.Sign) blockabove.getState();
             String signtext = sign.getLine(0).toLowerCase();
             if ( signtext.equals("[helpme]") ) {
                 if (player.hasPermission("helpme.use")) {
                    // plugin.gettingHelp allows only one help request at a time across the whole
                    // server; while it is set, other players are turned away.
                    if (!plugin.gettingHelp) {
                        player.sendMessage(ChatColor.GOLD+"[HelpMe] Getting help.");
                        // The help text is the last three sign lines, each trimmed and joined with
                        // single spaces; lines "Ask", " staff " and "" give "Ask staff " with a
                        // trailing space.
                        plugin.getHelp(player,sign.getLine(1).trim()+" "+sign.getLine(2).trim()+" "+sign.getLine(3).trim());
                    } else {
                        player.sendMessage(ChatColor.GOLD+"[HelpMe] Someone is already getting help. Please try again later.");        
                    }
                 } else {
                     player.sendMessage(ChatColor.GOLD + "[HelpMe] You do not have permission to get help.");
                }
            }
        } else if ( blockbelow.getTypeId() == Material.WALL_SIGN.getId() ){
                // Same use path for a sign below the button, with the same permission, busy check
                // and text joining.
                org.bukkit.block.Sign sign = (org.bukkit.block.Sign) blockbelow.getState();
                String signtext = sign.getLine(0).toLowerCase();
                if ( signtext.equals("[helpme]") ) {
                    if (player.hasPermission("helpme.use")) {
                        if (!plugin.gettingHelp) {
                        player.sendMessage(ChatColor.GOLD+"[HelpMe] Getting help.");
                        plugin.getHelp(player,sign.getLine(1).trim()+" "+sign.getLine(2).trim()+" "+sign.getLine(3).trim());
                        } else {
                            player.sendMessage(ChatColor.GOLD+"[HelpMe] Someone is already getting help. Please try again later.");        
                        }
                    } else {
                        player.sendMessage(ChatColor.GOLD + "[HelpMe] You do not have permission to get help.");
                    }            
                }
        }
    }

    /**
     * Called when a player quits the server. If the player is getting help, the
     * task is cancelled.
     * 
     * @param event
     *            Relevant event details
     */
    @EventHandler(priority=EventPriority.MONITOR)
    public void onPlayerQuit(final PlayerQuitEvent event) {
        // Quitting cannot be cancelled, so no cancel check is made here.
        Player player = event.getPlayer();
        // The display name comparison below relies on plugin.whoHelp being set whenever
        // plugin.gettingHelp is true.
        if (plugin.gettingHelp) {
            // The quitting player is matched to the helped player by display name, ignoring case,
            // not by player identity.
            if (player.getDisplayName().equalsIgnoreCase(plugin.whoHelp.getDisplayName())) {
                plugin.gettingHelp = false;
                // Clearing the flag frees help for others, and cancelHelpId is handed to the
                // Bukkit scheduler so the pending task for this request does not run after the
                // player has left.
                Bukkit.getScheduler().cancelTask(plugin.cancelHelpId);
            }
        }
    }
    /**
     * Called when an entity explodes. Check for HelpMe object explosion
     * @param event
     *          Relevant event details          
     */
    @EventHandler(priority=EventPriority.HIGHEST)
    public void onEntityExplode(final EntityExplodeEvent event) {
        // Explosions already cancelled by earlier listeners are left as they are.
        if ( event.isCancelled() ) { return; }
        // Every block in the blast list is treated as a removed supporting block, and the iterator
        // is only used for reading.
        for (Iterator<Block> iterator = event.blockList().iterator(); iterator.hasNext();) {
            Block block = iterator.next();
            // Destruction by breaking sign's supporting block
            if ( block.getLocation().add( 1,0,0 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
                // No player is passed, so the first HelpMe structure found hanging on any
                // exploding block cancels the whole explosion, and none of the listed blocks are
                // destroyed.
                event.setCancelled(HelpMeSignCheck(block.getLocation().add( 1,0,0 ).getBlock(),null,block));
                if (event.isCancelled()) return;
            }
            if ( block.getLocation().add( 0,0,1 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
                event.setCancelled(HelpMeSignCheck(block.getLocation().add( 0,0,1 ).getBlock(),null,block));
                if (event.isCancelled()) return;
            }
            if ( block.getLocation().add( -1,0,0 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
                event.setCancelled(HelpMeSignCheck(block.getLocation().add( -1,0,0 ).getBlock(),null,block));
                if (event.isCancelled()) return;
            }
            if ( block.getLocation().add( 0,0,-1 ).getBlock().getTypeId() == Material.WALL_SIGN.getId() ){
                event.setCancelled(HelpMeSignCheck(block.getLocation().add( 0,0,-1 ).getBlock(),null,block));
                if (event.isCancelled()) return;
            }
            // Destruction by breaking button's supporting block
            if ( block.getLocation().add( 1,0,0 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
                event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 1,0,0 ).getBlock(),null,block));
                if (event.isCancelled()) return;
            }
            if ( block.getLocation().add( 0,0,1 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
                event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 0,0,1 ).getBlock(),null,block));
                if (event.isCancelled()) return;
            }
            if ( block.getLocation().add( -1,0,0 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
                event.setCancelled(HelpMeButtonCheck(block.getLocation().add( -1,0,0 ).getBlock(),null,block));
                if (event.isCancelled()) return;
            }
            if ( block.getLocation().add( 0,0,-1 ).getBlock().getTypeId() == Material.STONE_BUTTON.getId() ){
                event.setCancelled(HelpMeButtonCheck(block.getLocation().add( 0,0,-1 ).getBlock(),null,block));
                if (event.isCancelled()) return;
            }
        }               
    }
}

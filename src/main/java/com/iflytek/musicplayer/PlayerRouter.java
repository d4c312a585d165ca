/*
 * Routes each playable item to one of several item players and forwards every control and query
 * call to whichever player is current. openItem picks the first listed player whose supportsType
 * accepts the item's type. A reusable item that no listed player accepts may go to the fallback
 * player instead. The chosen player is given the stored context, listener, speed and pitch before
 * it opens the item. setContext and setSpeedAndPitch should therefore come before openItem, since
 * their values reach a player only when it is chosen.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class PlayerRouter extends BasePlayer {
    /**
     * Search order matters: the first player accepting a type wins.
     */
    private List<ItemPlayer> players = new ArrayList<ItemPlayer>();
    /**
     * Built only when isLocal is passed and used only for items whose canReuse is true; it is not
     * in the list that supportsType checks.
     */
    private HandlerPlayer fallbackPlayer = null;
    private ItemPlayer current = null;
    private SimpleMediaPlayer.PlayerListener listener;

    public PlayerRouter(boolean isLocal) {
        this.createPlayers(this.players, isLocal);
    }

    public int seek(int pos) {
        if (this.current != null) {
            this.current.seek(pos);
        }

        return 0;
    }

    private ItemPlayer findPlayer(PlayerType type) {
        int l = this.players.size();

        for (int i = 0; i < l; ++i) {
            ItemPlayer item = this.players.get(i);
            if (item.supportsType(type)) {
                item.setContext(this.context);
                item.setListener(this.listener);
                // Speed and pitch start at -1 and are forwarded only once speed is at least 0 and
                // pitch above 0; for example (0, 50) is forwarded but (50, 0) is not.
                if (this.speed >= 0 && this.pitch > 0) {
                    item.setSpeedAndPitch(this.speed, this.pitch);
                }

                return item;
            }
        }

        return null;
    }

    public int openItem(PlayableItem offlineItem) {
        // Stays -1 for a null item, when no player fits, or when anything below throws; otherwise
        // it takes the chosen player's own code.
        int re = -1;
        if (offlineItem != null) {
            try {
                // The previous player is released only if a different player takes over; when the
                // same player is chosen again, it is kept to open the new item.
                ItemPlayer t = this.current;
                this.current = null;
                this.current = this.findPlayer(offlineItem.getType());
                if (this.current == null && this.fallbackPlayer != null && offlineItem.canReuse() && this.fallbackPlayer.supportsType(offlineItem.getType())) {
                    this.fallbackPlayer.setContext(this.context);
                    this.fallbackPlayer.setListener(this.listener);
                    if (this.speed >= 0 && this.pitch > 0) {
                        this.fallbackPlayer.setSpeedAndPitch(this.speed, this.pitch);
                    }

                    this.current = this.fallbackPlayer;
                }

                if (this.current == null) {
                    this.current = this.findPlayer(offlineItem.getType());
                }

                if (t != null && this.current != t) {
                    t.release();
                }

                if (this.current != null) {
                    re = this.current.openItem(offlineItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return re;
    }

    private Context context;
    private int speed = -1;
    private int pitch = -1;

    public void setSpeedAndPitch(int speed, int pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    public void setContext(Context appContext) {
        this.context = appContext;
    }

    public void setListener(SimpleMediaPlayer.PlayerListener listener) {
        // Also updates the current player so an already open item reports to the new listener;
        // other players receive it when next chosen.
        this.listener = listener;

        try {
            if (this.current != null) {
                this.current.setListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With isLocal, the three speech players are listed first and the fallback is built on a new
     * Handler, which binds to the calling thread's looper; without it only the music player is
     * listed and the fallback stays null.
     */
    protected void createPlayers(List<ItemPlayer> players, boolean isLocal) {
        if (isLocal) {
            this.fallbackPlayer = new HandlerPlayer(new Handler());
            players.add(new LocalTtsPlayer());
            players.add(new NetTtsPlayer());
            players.add(new IflyTtsPlayer());
        }

        players.add(new NormalMusicPlayer());
    }

    public boolean isReady() {
        return this.current != null ? this.current.isReady() : false;
    }

    /**
     * Checks only the list, so a type handled solely by the fallback player reports false.
     */
    public boolean supportsType(PlayerType type) {
        boolean re = false;

        for (int i = 0; i < this.players.size(); ++i) {
            if (this.players.get(i).supportsType(type)) {
                re = true;
                break;
            }
        }

        return re;
    }

    public int setVolume(int volume) {
        if (null != this.current) {
            this.current.setVolume(volume);
        }

        return 0;
    }

    /**
     * Releases and clears only the current player; the other players in the list are left
     * untouched.
     */
    public void release() {
        try {
            if (this.current != null) {
                this.current.release();
                this.current = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This and the calls below fall back to false, 0 or UNINIT when no player is current or the
     * player throws, printing the exception.
     */
    public boolean pause() {
        try {
            if (this.current != null) {
                return this.current.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean resume() {
        try {
            if (this.current != null) {
                return this.current.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public int stop() {
        try {
            if (null != this.current) {
                this.current.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public SimpleMediaPlayer.PlayState getState() {
        try {
            if (null != this.current) {
                return this.current.getState();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return SimpleMediaPlayer.PlayState.UNINIT;
    }

    public int getDuration() {
        try {
            if (this.current != null) {
                return this.current.getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int getPosition() {
        try {
            if (this.current != null) {
                return this.current.getPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}

// Stand-in for ijkplayer, written for this project (parameter type only).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}

// Part of the backend stand-in (see StandInServer): what the request handlers of every area share.
package standin;

import com.squareup.wire.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The base of the jobs classes: the backend they answer from and the steps their handlers share
 * (page slicing, the stored records among a list of ids, a response object handed on as the response
 * type that repeats its fields).
 */
abstract class Jobs {

    final Backend backend;

    Jobs(Backend backend) {
        this.backend = backend;
    }

    /**
     * The message as the other message type with the same fields under the same numbers (the
     * responses that repeat one object, each as its own type): its encoding read as that type.
     */
    <T extends Message> T copy(Message message, Class<T> type) {
        try {
            return backend.parse(message.toByteArray(), type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored albums among the ids, in their order. */
    List<DiscoverJobs.Album> albums(List<Long> albumIds) {
        List<DiscoverJobs.Album> albums = new ArrayList<DiscoverJobs.Album>();
        for (Long albumId : albumIds) {
            DiscoverJobs.Album album = backend.albums.get(albumId);
            if (album != null) {
                albums.add(album);
            }
        }
        return albums;
    }

    /** The stored voices among the ids, in their order. */
    List<Voice> voices(List<Long> voiceIds) {
        List<Voice> voices = new ArrayList<Voice>();
        for (Long voiceId : voiceIds) {
            Voice voice = backend.voices.get(voiceId);
            if (voice != null) {
                voices.add(voice);
            }
        }
        return voices;
    }

    /** The stored users among the ids, in their order. */
    List<User> users(List<Long> userIds) {
        List<User> users = new ArrayList<User>();
        for (Long userId : userIds) {
            User user = backend.users.get(userId);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * The voice's path as the user may have it: none for a voice of a paid album that is not free
     * when the user neither owns the album nor bought the voice, alone or with its album.
     */
    String path(Long userId, Voice voice) {
        for (DiscoverJobs.Album album : backend.albums.values()) {
            if (album.albumType == DiscoverJobs.PAID && album.voiceIds.contains(voice.voiceId)
                    && !album.freeVoiceIds.contains(voice.voiceId) && (userId == null
                    || album.userId != userId && !backend.paid.boughtVoice(userId, album.albumId, voice.voiceId))) {
                return null;
            }
        }
        return voice.voicePath;
    }

    /** How many users follow userId. */
    long followerCount(long userId) {
        long count = 0;
        for (User user : backend.users.values()) {
            if (user.follows.contains(userId)) {
                count++;
            }
        }
        return count;
    }

    /** How many voices of the user the viewer sees listed: all for the user, the public ones for others. */
    long voiceCount(User user, Long viewerId) {
        long count = 0;
        for (Voice voice : voices(user.releaseVoices)) {
            if (voice.publicState || viewerId != null && viewerId == user.userId) {
                count++;
            }
        }
        return count;
    }

    /** The time the user last asked (0 the first time); now becomes the new one. */
    static long asked(Map<Long, Long> times, Long userId) {
        Long since = times.get(userId);
        times.put(userId, now());
        return since != null ? since : 0;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long value(Long value) {
        return value != null ? value : 0;
    }

    /** Page page (from 1) of pageSize items; without a page size, all of them. */
    static <T> List<T> page(List<T> all, Integer page, Integer pageSize) {
        if (pageSize == null || pageSize <= 0) {
            return all;
        }
        int from = Math.max(0, ((page != null ? page : 1) - 1) * pageSize);
        return all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size()));
    }

    static long pageCount(int total, Integer pageSize) {
        if (pageSize == null || pageSize <= 0) {
            return 1;
        }
        return (total + pageSize - 1) / pageSize;
    }
}

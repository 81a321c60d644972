/*
 * Holds the shared state of one ad and the steps that fill it. A subclass constructor passes the
 * VAST model's media files to getImageMedia, getVideoMedia or getPlayableMedia. Each of these
 * times a speed-test download to pick a size label, filters the list by media kind and that label,
 * and keeps the file whose height-to-width ratio is closest to the screen's. cacheFile then
 * downloads the chosen file into the app's external cache and returns its absolute path, which is
 * stored in a file_dir field and read back by the getters. Failures in the network steps are
 * reported through TrackEvent to the link from TutoAds instead of being thrown.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.ads.TrackEvent;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class AdBaseModel {
    public VASTModel VAST_Model;

    public MediaFile media_file_video;
    public MediaFile media_file_image;
    public MediaFile media_playable;

    /**
     * Size labels compared with MediaFile.getSize() during filtering; getConnectionSpeed maps the
     * measured speed to one of them.
     */
    private static final String CONNECTION_SLOW = "small";
    private static final String CONNECTION_MEDIUM = "large";
    private static final String CONNECTION_HIGH = "original";

    /**
     * Alphabet of 62 characters used for the random part of cached file names.
     */
    private static final String CHAR_SEQUENCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public Context context;

    public String file_dir_video;
    public String file_dir_image;
    public String file_dir_playable;

    public String click_through;
    public String click_through_alternative;
    public String load_link;

    public TrackerModel tracker;
    public int video_duration;

    /**
     * Threshold in KB per second. getConnectionSpeed picks "large" when the speed is above it and
     * "small" otherwise. Subclass constructors overwrite it before any media is selected.
     */
    public int connection_speed_limit = 200;   /// 200 kBps

    /**
     * Chooses the image to show. The measured speed decides which size label is tried first, and
     * the other label is used only when the first yields no images. Returns null when neither
     * label matches any image.
     */
    public MediaFile getImageMedia(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics, String _speed_link, long _package_size)
    {
        ArrayList<MediaFile> _image_list = new ArrayList<>();
        String _speed = getConnectionSpeed(_speed_link, _package_size);
        switch (_speed)
        {
            case CONNECTION_SLOW:
                _image_list = getImageMediaList(_media_list, CONNECTION_SLOW);
                if(_image_list.size() == 0)
                    _image_list = getImageMediaList(_media_list, CONNECTION_MEDIUM);
                break;
            case CONNECTION_MEDIUM:
                _image_list = getImageMediaList(_media_list, CONNECTION_MEDIUM);
                if(_image_list.size() == 0)
                    _image_list = getImageMediaList(_media_list, CONNECTION_SLOW);
                break;
            // Reached for any other label; it tries "small" first, the same as the slow case.
            default:
                _image_list = getImageMediaList(_media_list, CONNECTION_SLOW);
                if(_image_list.size() == 0)
                    _image_list = getImageMediaList(_media_list, CONNECTION_MEDIUM);
                break;
        }
        return selectMediaFile(_image_list, _metrics);
    }

    /**
     * Same selection as getImageMedia, limited to files for which isVideo() is true.
     */
    public MediaFile getVideoMedia(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics, String _speed_link, long _package_size)
    {
        ArrayList<MediaFile> _video_list = new ArrayList<>();
        String _speed = getConnectionSpeed(_speed_link, _package_size);
        switch (_speed)
        {
            case CONNECTION_SLOW:
                _video_list = getVideoMediaList(_media_list, CONNECTION_SLOW);
                if(_video_list.size() == 0)
                    _video_list = getVideoMediaList(_media_list, CONNECTION_MEDIUM);
                break;
            case CONNECTION_MEDIUM:
                _video_list = getVideoMediaList(_media_list, CONNECTION_MEDIUM);
                if(_video_list.size() == 0)
                    _video_list = getVideoMediaList(_media_list, CONNECTION_SLOW);
                break;
            default:
                _video_list = getVideoMediaList(_media_list, CONNECTION_SLOW);
                if(_video_list.size() == 0)
                    _video_list = getVideoMediaList(_media_list, CONNECTION_MEDIUM);
                break;
        }
        return selectMediaFile(_video_list, _metrics);
    }

    /**
     * Same selection as getImageMedia, limited to files for which isPlayable() is true.
     */
    public MediaFile getPlayableMedia(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics, String _speed_link, long _package_size)
    {
        ArrayList<MediaFile> _playable_list = new ArrayList<>();
        String _speed = getConnectionSpeed(_speed_link, _package_size);
        switch (_speed)
        {
            case CONNECTION_SLOW:
                _playable_list = getPlayableMediaList(_media_list, CONNECTION_SLOW);
                if(_playable_list.size() == 0)
                    _playable_list = getPlayableMediaList(_media_list, CONNECTION_MEDIUM);
                break;
            case CONNECTION_MEDIUM:
                _playable_list = getPlayableMediaList(_media_list, CONNECTION_MEDIUM);
                if(_playable_list.size() == 0)
                    _playable_list = getPlayableMediaList(_media_list, CONNECTION_SLOW);
                break;
            default:
                _playable_list = getPlayableMediaList(_media_list, CONNECTION_SLOW);
                if(_playable_list.size() == 0)
                    _playable_list = getPlayableMediaList(_media_list, CONNECTION_MEDIUM);
                break;
        }
        return selectMediaFile(_playable_list, _metrics);
    }

    /**
     * Keeps, in list order, the images whose size label equals the given one exactly
     * (case-sensitive String.equals). An empty input gives an empty list.
     */
    private ArrayList<MediaFile> getImageMediaList(ArrayList<MediaFile> _media_list, String _connection_speed)
    {
        ArrayList<MediaFile> _image_list = new ArrayList<MediaFile>();
        for(int i=0; i<_media_list.size(); i++)
            if(_media_list.get(i).isImage()) {
                if(_media_list.get(i).getSize().equals(_connection_speed))
                    _image_list.add(_media_list.get(i));
            }
        return _image_list;
    }

    private ArrayList<MediaFile> getVideoMediaList(ArrayList<MediaFile> _media_list, String _connection_speed)
    {
        ArrayList<MediaFile> _video_list = new ArrayList<MediaFile>();
        for(int i=0; i<_media_list.size(); i++)
            if(_media_list.get(i).isVideo())
                if(_media_list.get(i).getSize().equals(_connection_speed))
                    _video_list.add(_media_list.get(i));
        return _video_list;
    }

    private ArrayList<MediaFile> getPlayableMediaList(ArrayList<MediaFile> _media_list, String _connection_speed)
    {
        ArrayList<MediaFile> _playable_list = new ArrayList<MediaFile>();
        for(int i=0; i<_media_list.size(); i++)
            if(_media_list.get(i).isPlayable())
                if(_media_list.get(i).getSize().equals(_connection_speed))
                    _playable_list.add(_media_list.get(i));
        return _playable_list;
    }

    /**
     * Returns the file whose height/width is nearest the screen's heightPixels/widthPixels, or
     * null for an empty list. For example, on a 1080x1920 portrait screen the ratio is 1.777. A
     * 1280x720 file (ratio 0.5625, difference 1.215) loses to a 1080x1920 file (difference 0).
     */
    private MediaFile selectMediaFile(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics)
    {
        MediaFile _media=null;
        float _aspect_ratio = (float) _metrics.heightPixels / _metrics.widthPixels;
        float _aspect_diff = 10;
        if(_media_list.size()>0)
        {
            // Seeds the best match with the first entry. Because the loop replaces it only on a
            // strictly smaller difference, ties keep the earliest file.
            _aspect_diff = Math.abs(_aspect_ratio - ((float)_media_list.get(0).getHeight() / _media_list.get(0).getWidth()));
            _media = _media_list.get(0);
        }
        for(int i=0;i<_media_list.size();i++)
        {
            float _diff = Math.abs(_aspect_ratio - ((float)_media_list.get(i).getHeight() / _media_list.get(i).getWidth()));
            if(_diff<_aspect_diff) {
                _aspect_diff = _diff;
                _media = _media_list.get(i);
            }
        }
        return _media;
    }

    /**
     * Downloads the file and writes it to disk, returning its absolute path. Returns null without
     * reporting when there is no file or link. Returns null after reporting when the folder can't
     * be made, the download or write fails, or the file is none of the three kinds.
     */
    public String cacheFile(Context _context, MediaFile _media_file, String _dir)
    {
        File folder;
        InputStream is = null;
        if(_media_file!=null && _media_file.getLinkToFile()!=null && !_media_file.getLinkToFile().equals(""))
        {
            // Files go under <external cache>/Adolf/<_dir>, and an existing folder is reused.
            folder = new File(_context.getExternalCacheDir(), "Adolf/"+_dir);
            if(folder.exists() || folder.mkdirs())
            {
                try {
                    is = new URL(_media_file.getLinkToFile()).openConnection().getInputStream();
                    // The whole download is held in memory before it is written, which is why
                    // OutOfMemoryError is among the caught errors below.
                    byte[] bytes = IOUtils.toByteArray(is);
                    is.close();

                    // Kind checks run in image, video, playable order and the first match wins.
                    // The 15-character random suffix keeps repeated downloads into one folder from
                    // sharing a name.
                    if(_media_file.isImage())
                        return createFile(folder + File.separator + "Image_" + randomString(15) + "." + _media_file.getExtension(), bytes);
                    if(_media_file.isVideo())
                        return createFile(folder + File.separator + "Video_" + randomString(15) + "." + _media_file.getExtension(), bytes);
                    if(_media_file.isPlayable())
                        return createFile(folder + File.separator + "Playable_" + randomString(15) + "." + _media_file.getExtension(), bytes);
                    // Reached when the file is of none of these types
                    String errMsg = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "Invalid file type", null, _media_file.getLinkToFile(), "MediaFile type: "+_media_file.getType());
                    TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), errMsg);
                }catch (OutOfMemoryError e)
                {
                    String stackTrace = Log.getStackTraceString(e);
                    String errMsg = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "OutOfMemoryError", null, _media_file.getLinkToFile(), stackTrace);
                    TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), errMsg);
                }catch (NumberFormatException e)
                {
                    String stackTrace = Log.getStackTraceString(e);
                    String errMsg = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "NumberFormatException", null, _media_file.getLinkToFile(), stackTrace);
                    TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), errMsg);
                } catch (IOException e) {
                    String stackTrace = Log.getStackTraceString(e);
                    String errMsg = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "IOException", null, _media_file.getLinkToFile(), stackTrace);
                    TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), errMsg);
                } catch (Exception e)
                {
                    String stackTrace = Log.getStackTraceString(e);
                    String errMsg = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "Exception", null, _media_file.getLinkToFile(), stackTrace);
                    TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), errMsg);
                } finally {
                    // Covers the exception paths that skip the explicit close; closeQuietly
                    // ignores a null stream and any close error.
                    IOUtils.closeQuietly(is);
                }
            }
            else {
                String errMsg = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "Unable to create directories for cache", null, null, null);
                TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), errMsg);
            }
        }
        return null;
    }

    /**
     * Writes the bytes to the given path and returns its absolute path. FileUtils creates any
     * missing parent folders, and an IOException goes back to cacheFile's handlers.
     */
    private String createFile(String _file_name, byte[] _bytes) throws IOException {
        File resource = new File(_file_name);
        FileUtils.writeByteArrayToFile(resource, _bytes);
        resource.createNewFile();
        Logger.d("TutoAds", "File cached: " + resource.getAbsolutePath());
        return resource.getAbsolutePath();
    }

    /**
     * Builds _length characters picked at random from CHAR_SEQUENCE. Math.random() stays below 1,
     * so the index always falls in 0..61.
     */
    private String randomString(int _length)
    {
        StringBuilder randStr = new StringBuilder(_length);
        for (int i = 0; i < _length; i++) {
            int randomChar =(int)(Math.random() * CHAR_SEQUENCE.length());
            randStr.append(CHAR_SEQUENCE.charAt(randomChar));
        }
        return randStr.toString();
    }

    /**
     * Times a full download of speed_link and converts it to KB per second, then returns "large"
     * when the result exceeds connection_speed_limit and "small" otherwise.
     */
    private String getConnectionSpeed(String speed_link, long _package_size)
    {
        // This 1.0 KB/s remains if the test fails, so a failed test yields "small" whenever the
        // limit is at least 1.
        double _connection_speed = 1.0;
        InputStream is = null;
        try {
            is = new URL(speed_link).openStream();
            // The timer covers only the read; opening the connection happens before it starts.
            long _start_time = System.currentTimeMillis();
            IOUtils.toByteArray(is);
            long _end_time = System.currentTimeMillis();
            is.close();
            long _time_diff = (_end_time - _start_time);
            // The caller's declared _package_size, not the count of bytes read, is taken as the
            // amount transferred.
            double _size = (double)_package_size/1024;
            double _time = (double)_time_diff/1000;

            // For example, 512000 bytes in 1250 ms gives 500 KB / 1.25 s = 400 KB/s, which is
            // "large" against the default 200. A 0 ms read makes this infinite, which also counts
            // as above the limit.
            _connection_speed = _size/_time;
        } catch(OutOfMemoryError e)
        {
            String stackTrace = Log.getStackTraceString(e);
            String errMsg = TrackEvent.buildErrorMessage("AdBaseModel", "getConnectionSpeed", "OutOfMemoryError", null, null, stackTrace);
            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), errMsg);
        } catch (IOException e) {
            String stackTrace = Log.getStackTraceString(e);
            String errMsg = TrackEvent.buildErrorMessage("AdBaseModel", "getConnectionSpeed", "IOException", null, null, stackTrace);
            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), errMsg);
        }catch (Exception e)
        {
            String stackTrace = Log.getStackTraceString(e);
            String errMsg = TrackEvent.buildErrorMessage("AdBaseModel", "getConnectionSpeed", "Exception", null, null, stackTrace);
            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), errMsg);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return _connection_speed>connection_speed_limit?CONNECTION_MEDIUM:CONNECTION_SLOW;
    }

    /**
     * Absolute path from cacheFile, or null when no video was cached.
     */
    public String getVideoLink()
    {
        return file_dir_video;
    }

    public String getImageLink()
    {
        return file_dir_image;
    }

    public String getPlayableLink()
    {
        return file_dir_playable;
    }

    public String getClickThroughLink()
    {
        return click_through;
    }

    public String getClickThroughAlternativeLink()
    {
        return click_through_alternative;
    }

    public int getVideoDuration()
    {
        return video_duration;
    }
}

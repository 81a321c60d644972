/*
 * Tracks which campaigns, creatives and games have been loaded and turns that history into
 * exclusion lists for the next ad request. The add methods append each load to a sequence and
 * raise the matching data record. The get methods then read both, per ad type or in total,
 * applying the per-session load limits and the in-a-row rule set by the public static parameters.
 * All state is static and shared, and nothing in this class clears it, so results depend on every
 * load recorded since the class was loaded.
 */
package com.seltevel.ane.AirSelteVel.ads.capping;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;

import java.util.ArrayList;
import java.util.Objects;

public class Capping {

    //CAMPAIGN, CREATIVE, GAME & PARAMS
    private static ArrayList<CampaignData> campaign_list = new ArrayList<CampaignData>();
    /**
     * Like campaign_list, these lists hold one record per distinct id, found by linear search in
     * the add methods and read by the per-session limit checks.
     */
    private static ArrayList<CreativeData> creative_list = new ArrayList<CreativeData>();
    private static ArrayList<GameData> game_list = new ArrayList<GameData>();
    /**
     * The sequences hold every load in order, duplicates included, so their tail shows what was
     * loaded most recently. They only grow and feed the in-a-row checks.
     */
    private static ArrayList<Integer> campaign_sequence = new ArrayList<Integer>();
    private static ArrayList<Integer> creative_sequence = new ArrayList<Integer>();
    private static ArrayList<String> game_sequence = new ArrayList<String>();

    //PARAMETERS
    public static Boolean campaign_capping_enabled = true;
    public static Boolean creative_capping_enabled = true;
    public static Boolean game_capping_enabled = true;
    public static Boolean campaigns_in_a_row_capping_enabled = true;
    public static Boolean creative_in_a_row_capping_enabled = true;
    public static Boolean game_in_a_row_capping_enabled = true;
    public static Boolean max_campaigns_per_session_capping_enabled = true;
    public static Boolean max_creative_per_session_capping_enabled = true;
    public static Boolean max_game_per_session_capping_enabled = true;
    /**
     * When true, a per-session limit counts only loads of the requested ad type; when false it
     * counts times_loaded across all types. With max_campaign_loads at 2, a campaign loaded once
     * as interstitial and once as video is capped for every type with this off, but for neither
     * type with it on.
     */
    public static Boolean campaigns_capped_by_ad_type = true;
    public static Boolean creatives_capped_by_ad_type = true;
    public static Boolean games_capped_by_ad_type = true;
    /**
     * The minimum number of trailing identical entries in a sequence that caps the most recent id.
     * At 1 the last loaded id is always capped, since it always matches itself.
     */
    public static int campaign_in_a_row = 1;
    public static int creative_in_a_row = 1;
    public static int games_in_a_row = 1;
    /**
     * Per-session limits: an id is capped once its relevant counter reaches the value, so at 2 the
     * id is excluded from the third request onward.
     */
    public static int max_campaign_loads = 2;
    public static int max_creative_loads = 2;
    public static int max_game_loads = 3;

    /**
     * Records one campaign load. The sequence always gets the id, while campaign_list gains a
     * record only the first time the id appears and otherwise has that record's counters raised.
     */
    public static void addCampaign(int _campaign_id, int _type) {
        campaign_sequence.add(_campaign_id);
        // When the list is empty, the first load creates the record without searching.
        if (campaign_list.size() == 0) {
            campaign_list.add(new CampaignData(_campaign_id, _type));
            return;
        }
        Boolean _found = false;
        // Ids are unique in campaign_list, so the loop stops at the first match.
        for (CampaignData _campaign : campaign_list) {
            if (_campaign.campaign_id == _campaign_id) {
                _campaign.incrementLoads(_type);
                _found = true;
                break;
            }
        }
        if (!_found) {
            campaign_list.add(new CampaignData(_campaign_id, _type));
        }
    }

    /**
     * Same bookkeeping as addCampaign, keyed by creative id.
     */
    public static void addCreative(int _creative_id, int _type) {
        creative_sequence.add(_creative_id);
        if (creative_list.size() == 0) {
            creative_list.add(new CreativeData(_creative_id, _type));
            return;
        }
        Boolean _found = false;
        for (CreativeData _creative : creative_list) {
            if (_creative.creative_id == _creative_id) {
                _creative.incrementLoads(_type);
                _found = true;
                break;
            }
        }
        if (!_found) {
            creative_list.add(new CreativeData(_creative_id, _type));
        }
    }

    /**
     * Same bookkeeping as addCampaign, keyed by the bundle id string.
     */
    public static void addGame(String _bundle_id, int _type) {
        game_sequence.add(_bundle_id);
        if (game_list.size() == 0) {
            game_list.add(new GameData(_bundle_id, _type));
            return;
        }
        Boolean _found = false;
        for (GameData _game : game_list) {
            // equals is called on the stored id, so a null bundle id already in game_list would
            // make this throw NullPointerException.
            if (_game.bundle_id.equals(_bundle_id)) {
                _game.incrementLoads(_type);
                _found = true;
                break;
            }
        }
        if (!_found) {
            game_list.add(new GameData(_bundle_id, _type));
        }
    }

    /**
     * Builds the campaign exclusion fragment for a request of the given ad type. It first collects
     * every campaign at its per-session limit, may then add the last shown campaign under the
     * in-a-row rule, and joins the result into a parameter string.
     */
    public static String getCampaignList(int _type) {
        String _capping_parameters = "";
        // Nothing is capped before the first recorded campaign load, and this check also keeps the
        // sequence lookups below from reading an empty list.
        if (campaign_capping_enabled && campaign_sequence.size() >= 1) {
            ArrayList<Integer> _campaigns_to_cap = new ArrayList<Integer>();
            if (max_campaigns_per_session_capping_enabled) {
                // The switch picks which per-type counter to compare with max_campaign_loads. It
                // has no default, so an unknown type adds no per-session caps, though the in-a-row
                // rule still applies.
                if (campaigns_capped_by_ad_type) {
                    switch (_type) {
                        case TutoAds.AD_TYPE_INTERSTITIAL:
                            for (CampaignData _campaign : campaign_list) {
                                if (_campaign.loaded_as_interstitial >= max_campaign_loads) {
                                    _campaigns_to_cap.add(_campaign.campaign_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_VIDEO:
                            for (CampaignData _campaign : campaign_list) {
                                if (_campaign.loaded_as_rewarded_video >= max_campaign_loads) {
                                    _campaigns_to_cap.add(_campaign.campaign_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_PLAYABLE:
                            for (CampaignData _campaign : campaign_list) {
                                if (_campaign.loaded_as_playable >= max_campaign_loads) {
                                    _campaigns_to_cap.add(_campaign.campaign_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_PANEL:
                            for (CampaignData _campaign : campaign_list) {
                                if (_campaign.loaded_as_panel >= max_campaign_loads) {
                                    _campaigns_to_cap.add(_campaign.campaign_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_INTERSTITIAL_VIDEO:
                            for (CampaignData _campaign : campaign_list) {
                                if (_campaign.loaded_as_interstitial_video >= max_campaign_loads) {
                                    _campaigns_to_cap.add(_campaign.campaign_id);
                                }
                            }
                            break;
                    }
                } else {
                    // Type-agnostic mode compares the total load count, so loads of any type add
                    // up toward the limit.
                    for (CampaignData _campaign : campaign_list) {
                        if (_campaign.times_loaded >= max_campaign_loads) {
                            _campaigns_to_cap.add(_campaign.campaign_id);
                        }
                    }
                }
            }
            // Counts how many entries at the end of the sequence equal the last one, looking back
            // at most campaign_in_a_row plus one entries.
            if (campaigns_in_a_row_capping_enabled) {
                int _loaded_in_a_row = 0;
                int _last_shown_campaign_id = campaign_sequence.get(campaign_sequence.size() - 1);
                // Example with campaign_in_a_row at 1 and sequence [5, 7, 7]: i runs from 2 down
                // to 1, both entries are 7, so the count is 2. With [7, 5], 5 matches at i 1 but 7
                // differs at i 0, so the count is 1. Either way the count is at least 1, because
                // the last entry always matches itself.
                for (int i = campaign_sequence.size() - 1; i >= campaign_sequence.size() - campaign_in_a_row - 1 && i >= 0; i--) {
                    if (_last_shown_campaign_id == campaign_sequence.get(i)) {
                        _loaded_in_a_row++;
                    } else {
                        break;
                    }
                }
                // Checks whether the per-session pass already added the last id, so it is not
                // listed twice.
                boolean _campaign_capped = false;
                for (int _campaign : _campaigns_to_cap) {
                    if (_campaign == _last_shown_campaign_id) {
                        _campaign_capped = true;
                        break;
                    }
                }
                // A qualifying last id is appended after the per-session caps. With
                // campaign_in_a_row at 2 and sequence [3, 3] the count is 2, so 3 is capped; [4,
                // 3] gives a count of 1 and nothing is added.
                if (_loaded_in_a_row >= campaign_in_a_row && !_campaign_capped) {
                    _campaigns_to_cap.add(campaign_sequence.get(campaign_sequence.size() - 1));
                }
            }
            // The result is "&ad_campaign_ids=" followed by each id and a semicolon: ids 12 and 34
            // give "&ad_campaign_ids=12;34;". The per-session caps come first in campaign_list
            // order, then the in-a-row id.
            if (_campaigns_to_cap.size() == 0) {
                _capping_parameters = "";
            } else {
                _capping_parameters = "&ad_campaign_ids=";
                for (int _campaign : _campaigns_to_cap) {
                    _capping_parameters += _campaign + ";";
                }
            }
        }
        return _capping_parameters;
    }

    /**
     * Same algorithm as getCampaignList, applied to creatives with the creative parameters and
     * creative_list.
     */
    public static String getCreativeList(int _type) {
        String _capping_parameters = "";
        if (creative_capping_enabled && creative_sequence.size() >= 1) {
            ArrayList<Integer> _creatives_to_cap = new ArrayList<Integer>();
            if (max_creative_per_session_capping_enabled) {
                if (creatives_capped_by_ad_type) {
                    switch (_type) {
                        case TutoAds.AD_TYPE_INTERSTITIAL:
                            for (CreativeData _creative : creative_list) {
                                if (_creative.loaded_as_interstitial >= max_creative_loads) {
                                    _creatives_to_cap.add(_creative.creative_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_VIDEO:
                            for (CreativeData _creative : creative_list) {
                                if (_creative.loaded_as_rewarded_video >= max_creative_loads) {
                                    _creatives_to_cap.add(_creative.creative_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_PLAYABLE:
                            for (CreativeData _creative : creative_list) {
                                if (_creative.loaded_as_playable >= max_creative_loads) {
                                    _creatives_to_cap.add(_creative.creative_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_PANEL:
                            for (CreativeData _creative : creative_list) {
                                if (_creative.loaded_as_panel >= max_creative_loads) {
                                    _creatives_to_cap.add(_creative.creative_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_INTERSTITIAL_VIDEO:
                            for (CreativeData _creative : creative_list) {
                                if (_creative.loaded_as_interstitial_video >= max_creative_loads) {
                                    _creatives_to_cap.add(_creative.creative_id);
                                }
                            }
                            break;
                    }
                } else {
                    for (CreativeData _creative : creative_list) {
                        if (_creative.times_loaded >= max_creative_loads) {
                            _creatives_to_cap.add(_creative.creative_id);
                        }
                    }
                }
            }

            // In-a-row rule for creatives: the tail of creative_sequence is scanned the same way,
            // with the window set by creative_in_a_row.
            if (creative_in_a_row_capping_enabled) {
                int _loaded_in_a_row = 0;
                int _last_shown_creative_id = creative_sequence.get(creative_sequence.size() - 1);
                for (int i = creative_sequence.size() - 1; i >= creative_sequence.size() - creative_in_a_row - 1 && i >= 0; i--) {
                    if (_last_shown_creative_id == creative_sequence.get(i)) {
                        _loaded_in_a_row++;
                    } else {
                        break;
                    }
                }
                boolean _creative_capped = false;
                for (int _creative : _creatives_to_cap) {
                    if (_creative == _last_shown_creative_id) {
                        _creative_capped = true;
                        break;
                    }
                }
                if (_loaded_in_a_row >= creative_in_a_row && !_creative_capped) {
                    _creatives_to_cap.add(creative_sequence.get(creative_sequence.size() - 1));
                }
            }

            if (_creatives_to_cap.size() == 0) {
                _capping_parameters = "";
            } else {
                // Ids are emitted under the ad_creative_ids key, each followed by a semicolon.
                _capping_parameters = "&ad_creative_ids=";
                for (int _creative : _creatives_to_cap) {
                    _capping_parameters += _creative + ";";
                }
            }
        }
        return _capping_parameters;
    }

    /**
     * Same algorithm for games keyed by bundle id, using max_game_loads, whose default of 3 allows
     * one more load than the campaign and creative defaults.
     */
    public static String getGameList(int _type) {
        String _capping_parameters = "";
        if (game_capping_enabled && game_sequence.size() >= 1) {
            ArrayList<String> _games_to_cap = new ArrayList<String>();
            if (max_game_per_session_capping_enabled) {
                if (games_capped_by_ad_type) {
                    switch (_type) {
                        case TutoAds.AD_TYPE_INTERSTITIAL:
                            for (GameData _game : game_list) {
                                if (_game.loaded_as_interstitial >= max_game_loads) {
                                    _games_to_cap.add(_game.bundle_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_VIDEO:
                            for (GameData _game : game_list) {
                                if (_game.loaded_as_rewarded_video >= max_game_loads) {
                                    _games_to_cap.add(_game.bundle_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_PLAYABLE:
                            for (GameData _game : game_list) {
                                if (_game.loaded_as_playable >= max_game_loads) {
                                    _games_to_cap.add(_game.bundle_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_PANEL:
                            for (GameData _game : game_list) {
                                if (_game.loaded_as_panel >= max_game_loads) {
                                    _games_to_cap.add(_game.bundle_id);
                                }
                            }
                            break;
                        case TutoAds.AD_TYPE_INTERSTITIAL_VIDEO:
                            for (GameData _game : game_list) {
                                if (_game.loaded_as_interstitial_video >= max_game_loads) {
                                    _games_to_cap.add(_game.bundle_id);
                                }
                            }
                            break;
                    }
                } else {
                    for (GameData _game : game_list) {
                        if (_game.times_loaded >= max_game_loads) {
                            _games_to_cap.add(_game.bundle_id);
                        }
                    }
                }
            }
            if (game_in_a_row_capping_enabled) {
                int _loaded_in_a_row = 0;
                String _last_shown_bundle_id = game_sequence.get(game_sequence.size() - 1);
                for (int i = game_sequence.size() - 1; i >= game_sequence.size() - games_in_a_row - 1 && i >= 0; i--) {
                    // Objects.equals accepts null bundle ids here, unlike the equals call in
                    // addGame.
                    if (Objects.equals(_last_shown_bundle_id, game_sequence.get(i))) {
                        _loaded_in_a_row++;
                    } else {
                        break;
                    }
                }
                boolean _game_capped = false;
                for (String _game : _games_to_cap) {
                    if (Objects.equals(_game, _last_shown_bundle_id)) {
                        _game_capped = true;
                        break;
                    }
                }
                if (_loaded_in_a_row >= games_in_a_row && !_game_capped) {
                    _games_to_cap.add(game_sequence.get(game_sequence.size() - 1));
                }
            }
            if (_games_to_cap.size() == 0) {
                _capping_parameters = "";
            } else {
                // Unlike the campaign and creative getters, no parameter key is prepended: the
                // result starts with a semicolon and each bundle id is followed by one, so ids a
                // and b give ";a;b;".
                _capping_parameters = ";";
                for (String _bundle : _games_to_cap) {
                    _capping_parameters += _bundle + ";";
                }
            }
        }
        return _capping_parameters;
    }
}

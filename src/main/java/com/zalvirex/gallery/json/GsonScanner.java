/*
 * Turns a JSON activity feed into a list of Event objects using Gson's streaming JsonReader,
 * walking the tokens by hand rather than binding them to classes. Input enters through
 * readJsonStream, either as raw bytes decoded as UTF-8 or as a ready Reader, and is wrapped in one
 * JsonReader. readEventsArray then steps through a fixed three-level nesting to an array and calls
 * readEvent once per element, collecting results in document order. No mutable state is shared;
 * the single JsonReader is passed from method to method, and each call moves its cursor, so each
 * method must be entered with the reader at the exact token it expects. main runs the whole path
 * on the embedded sample and times it.
 */
package com.zalvirex.gallery.json;

import com.google.gson.stream.JsonReader;
import com.zalvirex.gallery.domain.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields, so one instance can parse any number of streams, one after another or at
 * once, as long as each call gets its own Reader. All parsing methods are public, so a caller
 * holding a JsonReader can enter at any level, provided the cursor sits where that method expects
 * it.
 */
public class GsonScanner {

    /**
     * Sample feed in the exact shape readEventsArray requires: a root object whose first key holds
     * an object, whose first key holds another object, whose first key holds the array of event
     * objects. After that array the middle object also carries LastViewedTime and NewEventsCount,
     * which the parser leaves unread. The array holds 42 objects, and they do not all carry the
     * same keys: some add Digest and two omit AlbumIdHint, so per-event reading must tolerate
     * optional keys. Ids such as 24567664190 exceed the int maximum of 2147483647, so numeric ids
     * need a long.
     */
    final static String sampleBody = "{\"Events\":{\"EventList\":{\"Event\":" +
            "[{\"id\":24567664190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/24567664190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"aaa\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5750:591044493215/jpeg/SM\",\"PredType\":\"REDEEM\",\"Time\":\"2011-09-22T14:58:57.303-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":431533493215,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":392643493215,\"ObjOwnerName\":\"member01@photosite.example\"}," +
            "{\"id\":33380564190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/33380564190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"My New Album\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5869:650479532213/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-09-22T02:22:04.833-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":948449532213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":81940854190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/81940854190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"My New Album\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5241:145284682213/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-09-19T23:54:11.033-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":702334682213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":48166863190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/48166863190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Chris\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/528361228114/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-06-10_11-09-47_506.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5720:236308603213/jpeg/SM\",\"PredType\":\"COMMENT\",\"Time\":\"2011-09-01T14:43:05.866-0700\",\"SubjId\":528361228114,\"ObjOwnerId\":527309092213,\"Digest\":\"Deep in thought\",\"AlbumIdHint\":627309092213,\"PublisherId\":627309092213,\"ObjId\":236308603213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":91676163190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/91676163190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"test1314264825test1314264903\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/4998:663211462214/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-08-30T00:43:57.323-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":305830462214,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":705830462214,\"ObjOwnerName\":\"tester01\"}," +
            "{\"id\":19508943190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/19508943190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"test1314264825test1314264903\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/4998:663211462214/jpeg/SM\",\"PredType\":\"REDEEM\",\"Time\":\"2011-08-25T02:40:18.576-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":305830462214,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":705830462214,\"ObjOwnerName\":\"tester01\"}," +
            "{\"id\":68508943190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/68508943190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"test1314264825\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5791:832911462214/jpeg/SM\",\"PredType\":\"REDEEM\",\"Time\":\"2011-08-25T02:40:18.096-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":305830462214,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":405830462214,\"ObjOwnerName\":\"tester01\"}," +
            "{\"id\":28508943190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/28508943190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"test1314218744\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5320:134066117212/jpeg/SM\",\"PredType\":\"REDEEM\",\"Time\":\"2011-08-25T02:40:17.656-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":823765117212,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":923765117212,\"ObjOwnerName\":\"tester02\"}," +
            "{\"id\":67508943190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/67508943190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"member02@photosite.example's Slideshow 2011-08-23 (1 Photos)\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5868:859710263215/jpeg/SM\",\"PredType\":\"REDEEM\",\"Time\":\"2011-08-25T02:40:16.406-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":435379163215,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":509781263215,\"ObjOwnerName\":\"member02@photosite.example\"}," +
            "{\"id\":95449443190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/95449443190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"My New Album\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5241:145284682213/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-08-23T02:28:48.010-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":702334682213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":62816433190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/62816433190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member03@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/965042753215/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"parq-1600.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5530:203612892213/jpeg/SM\",\"PredType\":\"COMMENT\",\"Time\":\"2011-08-19T07:22:42.166-0700\",\"SubjId\":965042753215,\"ObjOwnerId\":610819792213,\"Digest\":\"hh\",\"AlbumIdHint\":955021892213,\"PublisherId\":955021892213,\"ObjId\":203612892213,\"ObjOwnerName\":\"tester03\"}," +
            "{\"id\":80316433190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/80316433190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member03@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/965042753215/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"parq-1600.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5530:203612892213/jpeg/SM\",\"PredType\":\"LIKE\",\"Time\":\"2011-08-19T07:22:25.300-0700\",\"SubjId\":965042753215,\"ObjOwnerId\":610819792213,\"AlbumIdHint\":955021892213,\"PublisherId\":955021892213,\"ObjId\":203612892213,\"ObjOwnerName\":\"tester03\"}," +
            "{\"id\":84323433190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/84323433190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"qwqw\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5530:203612892213/jpeg/SM\",\"PredType\":\"REDEEM\",\"Time\":\"2011-08-19T01:49:53.403-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":610819792213,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":955021892213,\"ObjOwnerName\":\"tester03\"}," +
            "{\"id\":21186313190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/21186313190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Jordan\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/954141402/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-06-18 12.28.38.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5365:894519092213/jpeg/SM\",\"PredType\":\"LIKE\",\"Time\":\"2011-08-11T10:32:17.770-0700\",\"SubjId\":954141402,\"ObjOwnerId\":527309092213,\"AlbumIdHint\":627309092213,\"PublisherId\":627309092213,\"ObjId\":894519092213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":64476313190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/64476313190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Jordan\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/954141402/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-06-18 12.28.38.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5365:894519092213/jpeg/SM\",\"PredType\":\"COMMENT\",\"Time\":\"2011-08-11T10:32:03.203-0700\",\"SubjId\":954141402,\"ObjOwnerId\":527309092213,\"Digest\":\"cute!\",\"AlbumIdHint\":627309092213,\"PublisherId\":627309092213,\"ObjId\":894519092213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":35025803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/35025803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member04@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/246504742214/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"COMMENT\",\"Time\":\"2011-08-09T09:12:09.066-0700\",\"SubjId\":246504742214,\"ObjOwnerId\":316676886212,\"Digest\":\"hhh\",\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":27805803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/27805803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member04@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/246504742214/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"COMMENT\",\"Time\":\"2011-08-09T09:05:51.490-0700\",\"SubjId\":246504742214,\"ObjOwnerId\":316676886212,\"Digest\":\"hgg\",\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":48074803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/48074803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member04@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/246504742214/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"COMMENT\",\"Time\":\"2011-08-09T08:56:07.770-0700\",\"SubjId\":246504742214,\"ObjOwnerId\":316676886212,\"Digest\":\"hfxx\",\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":71954803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/71954803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member04@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/246504742214/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"COMMENT\",\"Time\":\"2011-08-09T08:55:30.360-0700\",\"SubjId\":246504742214,\"ObjOwnerId\":316676886212,\"Digest\":\"hfxx\",\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":57074803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/57074803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member04@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/246504742214/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"LIKE\",\"Time\":\"2011-08-09T08:55:04.736-0700\",\"SubjId\":246504742214,\"ObjOwnerId\":316676886212,\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":39144803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/39144803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member04@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/246504742214/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"LIKE\",\"Time\":\"2011-08-09T08:44:17.073-0700\",\"SubjId\":246504742214,\"ObjOwnerId\":316676886212,\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":58144803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/58144803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member04@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/246504742214/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"LIKE\",\"Time\":\"2011-08-09T08:42:35.193-0700\",\"SubjId\":246504742214,\"ObjOwnerId\":316676886212,\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":97144803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/97144803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member04@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/246504742214/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"LIKE\",\"Time\":\"2011-08-09T08:42:23.716-0700\",\"SubjId\":246504742214,\"ObjOwnerId\":316676886212,\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":67144803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/67144803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"member04@photosite.example\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/246504742214/avatar/jpeg\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"COMMENT\",\"Time\":\"2011-08-09T08:42:11.873-0700\",\"SubjId\":246504742214,\"ObjOwnerId\":316676886212,\"Digest\":\"jjb\",\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":84114803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/84114803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"LIKE\",\"Time\":\"2011-08-09T08:39:14.520-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":316676886212,\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":80604803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/80604803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"COMMENT\",\"Time\":\"2011-08-09T08:30:54.996-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":316676886212,\"Digest\":\"hgg\",\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":78114803190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/78114803190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"PHOTO\",\"ObjName\":\"2011-08-06 13.05.08.jpg\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5533:909859396212/jpeg/SM\",\"PredType\":\"COMMENT\",\"Time\":\"2011-08-09T08:29:11.970-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":316676886212,\"Digest\":\"hgg\",\"AlbumIdHint\":416676886212,\"PublisherId\":854051148113,\"ObjId\":909859396212,\"ObjOwnerName\":\"member05@photosite.example\"}," +
            "{\"id\":42309103190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/42309103190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"My New Album\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5241:145284682213/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-08-07T09:05:01.883-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":702334682213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":21309103190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/21309103190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"My New Album\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5241:145284682213/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-08-07T09:04:04.696-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":702334682213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":78338982190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/78338982190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"Alex's Slideshow (07/02/2011)\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5007:662360837703/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-08-02T02:27:22.046-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":727869643103,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":4530654810103,\"ObjOwnerName\":\"Sam\"}," +
            "{\"id\":38338982190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/38338982190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"Alex's Slideshow (07/02/2011)\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5007:662360837703/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-08-02T02:27:02.506-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":727869643103,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":3530654810103,\"ObjOwnerName\":\"Sam\"}," +
            "{\"id\":72143682190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/72143682190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"PHOTO\",\"ObjName\":\"149081_10150100414882193_517012192_7128770_6508302_n\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5869:650479532213/jpeg/SM\",\"PredType\":\"LIKE\",\"Time\":\"2011-08-01T01:05:07.436-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"PublisherId\":854051148113,\"ObjId\":650479532213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":78223682190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/78223682190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"PHOTO\",\"ObjName\":\"149081_10150100414882193_517012192_7128770_6508302_n\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5869:650479532213/jpeg/SM\",\"PredType\":\"LIKE\",\"Time\":\"2011-07-31T23:49:33.426-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"PublisherId\":854051148113,\"ObjId\":650479532213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":16540362190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/16540362190\",\"SubjType\":\"PERSON\",\"SubjName\":\"alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/636439622214/avatar/jpeg\",\"ObjType\":\"ALBUM\",\"ObjName\":\"zzz\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5765:610079622214/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-07-22T20:25:55.856-0700\",\"SubjId\":636439622214,\"ObjOwnerId\":636439622214,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":936439622214,\"ObjOwnerName\":\"alex\"}," +
            "{\"id\":63955202190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/63955202190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"Sam's Slideshow 2011-06-30 (10 Photos)\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5007:662360837703/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-06-30T05:29:26.750-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":727869643103,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":9578032700103,\"ObjOwnerName\":\"Sam\"}," +
            "{\"id\":16954202190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/16954202190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"VIDSHOW\",\"ObjName\":\"My New Album\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5869:650479532213/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-06-30T02:41:13.476-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"Digest\":\"My New Album\",\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":124206462213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":41946991190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/41946991190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"Alex's New Event Album\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5705:732489362213/jpeg/SM\",\"PredType\":\"UPLDCOMPLETE\",\"Time\":\"2011-06-28T22:30:56.343-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":937949362213,\"AlbumIdHint\":147949362213,\"PublisherId\":147949362213,\"ObjId\":147949362213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":18294401190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/18294401190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"My New Album\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5869:650479532213/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-05-25T00:18:32.676-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":948449532213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":77294401190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/77294401190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"My New Album\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5869:650479532213/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-05-25T00:17:04.696-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":948449532213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":27294401190,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/27294401190\",\"SubjType\":\"PERSON\",\"SubjName\":\"Alex\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/854051148113/avatar/jpeg?self\",\"ObjType\":\"ALBUM\",\"ObjName\":\"My New Album\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/5869:650479532213/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2011-05-25T00:14:48.303-0700\",\"SubjId\":854051148113,\"ObjOwnerId\":854051148113,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":948449532213,\"ObjOwnerName\":\"Alex\"}," +
            "{\"id\":6125598590,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/6125598590\",\"SubjType\":\"PERSON\",\"SubjName\":\"Sam\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/727869643103/avatar/jpeg\",\"ObjType\":\"ALBUM\",\"ObjName\":\"Sam's album 2010-10-26\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/4750:435503086703/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2010-10-26T08:34:21.330-0700\",\"SubjId\":727869643103,\"ObjOwnerId\":727869643103,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":254940971903,\"ObjOwnerName\":\"Sam\"}," +
            "{\"id\":2961598590,\"link\":\"http://www.photosite.example/site/rest/v1.0/activity/event/2961598590\",\"SubjType\":\"PERSON\",\"SubjName\":\"Sam\",\"SubjIcon\":\"http://www.photosite.example/site/rest/v1.0/user/727869643103/avatar/jpeg\",\"ObjType\":\"ALBUM\",\"ObjName\":\"Sam's album 2010-10-26\",\"ObjIcon\":\"http://www.photosite.example/imaging-site/services/doc/4750:435503086703/jpeg/SM\",\"PredType\":\"SHARE\",\"Time\":\"2010-10-26T08:22:23.880-0700\",\"SubjId\":727869643103,\"ObjOwnerId\":727869643103,\"AlbumIdHint\":854051148113,\"PublisherId\":854051148113,\"ObjId\":834940971903,\"ObjOwnerName\":\"Sam\"}]}," +
            "\"LastViewedTime\":1314913385866,\"NewEventsCount\":3}}";

    /**
     * Runs the parser once over sampleBody, prints each event, then the parse time in milliseconds
     * and the event count. With this sample the count line reads "events = 42", provided each
     * Event construction consumes exactly one array element. Any IOException from parsing
     * propagates out of main unhandled.
     */
    public static void main(String[] args) throws IOException {

        // The first timestamp is taken before the scanner is created and the second right after
        // parsing, so the measured span covers construction plus the full parse and none of the
        // printing that follows.
        long t0 = System.currentTimeMillis();
        GsonScanner scanner = new GsonScanner();
        // A StringReader is passed, so the Reader overload is chosen directly and no byte decoding
        // takes place. The sample string already holds Java chars, so UTF-8 plays no part in this
        // run.
        List<Event> events = scanner.readJsonStream(new StringReader(sampleBody));
        // Taken before the loop so that console output, which can be slower than the parse itself,
        // does not inflate the timing.
        long t1 = System.currentTimeMillis();

        // Iterates in document order, because readEventsArray appends each event as it is read.
        // Each line relies on the string form of Event, whose content is set by that class.
        for (Event event: events) {
            System.out.println("event = " + event);
        }
        // Wall-clock difference of two currentTimeMillis readings, in milliseconds. On a fast
        // machine a parse this small can print 0, and since a single cold run includes class
        // loading, the number is a rough figure, not a benchmark.
        System.out.println(t1-t0);
        // Prints the list size, a quick check that every array element became one Event. For the
        // sample that is 42.
        System.out.println("events = " + events.size());
    }

    /**
     * Decodes the byte stream as UTF-8 regardless of the platform default charset, so the same
     * bytes yield the same text on any machine. The charset-name form of InputStreamReader
     * declares UnsupportedEncodingException, an IOException, but UTF-8 is a charset every Java
     * platform must support. The stream is neither buffered nor closed here. The caller keeps
     * ownership and must close it after this method returns.
     */
    public List<Event> readJsonStream(InputStream in) throws IOException {
        // Hands the decoding Reader to the Reader overload, so both entry points share one parsing
        // path and differ only in how characters are produced.
        return readJsonStream(new InputStreamReader(in, "UTF-8"));
    }

    /**
     * Wraps the Reader in a new JsonReader and parses from the very first token, so the Reader
     * must be positioned at the start of the JSON document. JsonReader reads its source in chunks,
     * so it may pull characters past the tokens it actually consumes. The JsonReader is local and
     * is never closed, which leaves the underlying Reader open and up to the caller.
     */
    public List<Event> readJsonStream(Reader in) throws IOException {
        // A fresh JsonReader starts in Gson's default non-lenient mode. Malformed JSON, such as
        // unquoted keys or a trailing comma, therefore raises an exception instead of being
        // tolerated.
        JsonReader reader = new JsonReader(in);
        // Only the event array is returned. Whatever follows it in the document stays unread, and
        // because this JsonReader is local, those later values cannot be reached through this
        // overload.
        return readEventsArray(reader);
    }

    /**
     * Expects the reader before the root object's opening brace and returns the events in array
     * order, or an empty list for an empty array. Key names are never checked, only positions: the
     * path is always the first key at each of three levels. If a value at any step is not the
     * expected token, for example an array where an object is required, Gson throws
     * IllegalStateException and the events read so far are discarded with the local list.
     */
    public List<Event> readEventsArray(JsonReader reader) throws IOException {
        // Collects results only locally, so on a failure midway no partial list leaves this
        // method.
        List<Event> events = new ArrayList<Event>();

        // Descend through Events -> EventList -> Event to reach the array
        reader.beginObject();
        // Consumes the first key of the root object without looking at it. In the sample that key
        // is Events, but any name works as long as its value is an object.
        reader.nextName();
        // Enters the second-level object. A null or scalar value here fails with
        // IllegalStateException rather than yielding an empty result.
        reader.beginObject();
        // Again takes the first key blindly. The array must therefore sit under the very first key
        // of this object, because a different key placed before it would send the next beginObject
        // to the wrong value.
        reader.nextName();
        // Enters the third-level object, which in the sample holds only one key.
        reader.beginObject();
        // Consumes the last fixed key. After this the cursor rests on that key's value, which has
        // to be an array.
        reader.nextName();
        // Requires the value to be an array. A feed that sends a single event object instead of a
        // one-element array fails here with IllegalStateException.
        reader.beginArray();
        // hasNext turns false only at the closing bracket, so the loop ends only if each readEvent
        // call moves the cursor past exactly one whole element. A call that consumes nothing would
        // repeat forever, and one that consumes too much would desynchronise the remaining
        // elements.
        while (reader.hasNext()) {
            // Appending keeps the list order equal to document order. For the sample the loop runs
            // 42 times.
            events.add(readEvent(reader));
        }
        // Consumes the closing bracket. It throws if readEvent left tokens of the last element
        // unread, which makes a mismatch in per-event consumption visible here.
        reader.endArray();
        // Closes only the third-level object. The cursor then sits inside the second-level object,
        // before LastViewedTime and NewEventsCount (1314913385866 and 3 in the sample). Neither
        // those values nor the two enclosing objects are consumed before returning. A caller that
        // passed its own JsonReader can keep reading from this point to get them.
        reader.endObject();

        // The list is a plain mutable ArrayList owned by the caller. Nothing else keeps a
        // reference to it.
        return events;
    }

    /**
     * Builds one Event straight from the shared reader, passing null as the first constructor
     * argument, so all field reading for an event happens inside the Event class. It must be
     * called with the cursor on an array element, and it must return with the cursor past that
     * element for the loop in readEventsArray to work.
     */
    public Event readEvent(JsonReader reader) throws IOException {
        return new Event(null, reader);
    }

    /**
     * Reads a flat JSON array of numbers into a list, in order, and returns an empty list for an
     * empty array. The reader must be positioned at the opening bracket. Per Gson, nextDouble also
     * accepts a string holding a number. A nested array, object, boolean or null element makes it
     * throw IllegalStateException, and a string that does not parse as a number makes it throw
     * NumberFormatException.
     */
    public List<Double> readDoublesArray(JsonReader reader) throws IOException {
        List<Double> doubles = new ArrayList<Double>();

        reader.beginArray();
        while (reader.hasNext()) {
            // Each value is autoboxed into a Double. JSON integers come back as doubles as well,
            // so an input of [1, 2.5] yields 1.0 and 2.5.
            doubles.add(reader.nextDouble());
        }
        // Consumes the closing bracket, leaving the cursor on whatever follows the array in its
        // enclosing structure.
        reader.endArray();
        return doubles;
    }

}

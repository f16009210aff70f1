/*
 * Checks that Jackson reads the service's JSON answers into the value types, and that those values
 * survive Java serialization as RMI would send them. The list wrappers accept two shapes: a page
 * with results and paging fields, or one bare item, which is turned into a one-item page with page
 * 1 and total count 1. A bare item's fields mixed with paging fields are rejected. Every test uses
 * one shared mapper and stands alone.
 */
package fi.ixralio.geni.comm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The service's JSON answers as the program reads them, and their crossing over RMI. */
class ApiValuesTest {

    /**
     * A profile that fills nested objects: a birth date with range, circa and end year, a
     * location, a residence, per-language names and detail strings, phone numbers and photo sizes.
     * The birth date is February 31, and reading it still succeeds. The serialization test reuses
     * the same text.
     */
    private static final String FULL_PROFILE = "{\"id\":\"profile-1\",\"guid\":\"1\",\"first_name\":\"Anna Maria\","
            + "\"nicknames\":[\"Anni\"],\"public\":false,\"living\":true,\"data_conflict\":true,"
            + "\"requested_merges\":[\"profile-2\"],\"merged_into\":\"profile-3\","
            + "\"birth\":{\"date\":{\"day\":31,\"month\":2,\"year\":1880,\"circa\":true,\"range\":\"between\","
            + "\"end_year\":1881,\"formatted_date\":\"1880\"},\"location\":{\"formatted_location\":\"Turku\",\"latitude\":60.45}},"
            + "\"current_residence\":{\"city\":\"Tampere\"},\"names\":{\"fi\":{\"first_name\":\"Anna\"}},"
            + "\"detail_strings\":{\"fi\":{\"about_me\":\"Opettaja\"}},\"phone_numbers\":[{\"number\":\"123\"}],"
            + "\"photo_urls\":{\"thumb\":\"t.jpg\"}}";

    /**
     * Default settings with no naming strategy, so every mapping the assertions rely on, such as
     * total_count to totalCount, has to be declared by the value types themselves.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void profilesReadAPageAndABareProfileButNotBoth() throws Exception {
        // The page shape: total_count and next_page come through as totalCount and nextPage, and
        // next_page is kept as the plain link text.
        final Profiles page = mapper.readValue("{\"results\":[{\"id\":\"profile-1\"},{\"id\":\"profile-2\"}],"
                + "\"page\":2,\"total_count\":12,\"next_page\":\"https://x/api/profile/search?page=3\"}", Profiles.class);
        assertEquals("profile-2", page.results().get(1).getId());
        assertEquals(2, page.page().intValue());
        assertEquals(12, page.totalCount().intValue());
        assertEquals("https://x/api/profile/search?page=3", page.nextPage());

        // The bare shape gets the defaults of a single page, and nested fields such as
        // birth.date.year are still read.
        final Profiles single = mapper.readValue("{\"id\":\"profile-1\",\"public\":true,"
                + "\"birth\":{\"date\":{\"year\":1880,\"formatted_date\":\"1880\"}}}", Profiles.class);
        assertEquals(1, single.results().size());
        assertEquals(1, single.page().intValue());
        assertEquals(1, single.totalCount().intValue());
        assertNull(single.nextPage());
        assertEquals(1880, single.results().get(0).getBirth().date().year());

        // id belongs to a bare profile and page belongs to a page, so the two together must fail
        // to map.
        assertThrows(JsonMappingException.class,
                () -> mapper.readValue("{\"id\":\"profile-1\",\"page\":2}", Profiles.class));
    }

    @Test
    void documentsReadAPageAndABareDocumentButNotBoth() throws Exception {
        final Documents page = mapper.readValue("{\"results\":[{\"id\":\"document-1\",\"title\":\"Kirje\"}],"
                + "\"page\":1,\"total_count\":1}", Documents.class);
        assertEquals(1, page.results().size());
        assertEquals(1, page.totalCount().intValue());

        // A bare document with its list, map, date and count fields read all the same, which gives
        // a one-item page.
        final Documents single = mapper.readValue("{\"id\":\"document-1\",\"title\":\"Kirje\",\"labels\":[\"a\"],"
                + "\"sizes\":{\"large\":\"l.jpg\"},\"date\":{\"year\":1900},\"page_count\":2}", Documents.class);
        assertEquals(1, single.results().size());
        assertEquals(1, single.page().intValue());

        // title marks a bare document and total_count marks a page, so this mix fails as it does
        // for profiles.
        assertThrows(JsonMappingException.class,
                () -> mapper.readValue("{\"title\":\"Kirje\",\"total_count\":3}", Documents.class));
    }

    @Test
    void unionsReadResultsAndABareUnion() throws Exception {
        // Unions need no paging fields, and here guid is read from a JSON number, so 7 compares
        // equal to guid().
        final Unions results = mapper.readValue("{\"results\":[{\"id\":\"union-1\"},{\"id\":\"union-2\",\"guid\":7}]}",
                Unions.class);
        assertEquals(2, results.results().size());
        assertEquals(7, results.results().get(1).guid());

        // A bare union also becomes one result, with its partner ids and its nested marriage date.
        final Unions single = mapper.readValue("{\"id\":\"union-1\",\"partners\":[\"profile-1\",\"profile-2\"],"
                + "\"marriage\":{\"date\":{\"year\":1875}}}", Unions.class);
        assertEquals("union-1", single.results().get(0).id());
        assertEquals(1875, single.results().get(0).marriage().date().year());
    }

    @Test
    void profileProjectAndErrorsReadTheirJson() throws Exception {
        // The boolean keys public and data_conflict are read through isPublic and isDataConflict.
        // error() is null because the text has no error key.
        final Profile profile = mapper.readValue(FULL_PROFILE, Profile.class);
        assertEquals("Anna Maria", profile.getFirstName());
        assertEquals(List.of("Anni"), profile.getNicknames());
        assertEquals(false, profile.isPublic());
        assertEquals(true, profile.isDataConflict());
        assertEquals("profile-3", profile.getMergedInto());
        assertEquals("between", profile.getBirth().date().range());
        assertEquals(1881, profile.getBirth().date().endYear());
        assertTrue(profile.getBirth().date().circa());
        assertEquals("Turku", profile.getBirth().location().formattedLocation());
        assertEquals("Anna", profile.getNames().get("fi").firstName());
        assertNull(profile.error());

        // The strings map is keyed by language, and each entry holds its own name and description.
        final Project project = mapper.readValue("{\"id\":\"project-12345\",\"name\":\"Suku\","
                + "\"strings\":{\"fi\":{\"name\":\"Suku\",\"description\":\"Kuvaus\"}}}", Project.class);
        assertEquals("Kuvaus", project.strings().get("fi").description());

        // An error answer maps onto ApiReturnValue. The line after it shows that a Profiles read
        // from the same shape also carries the error.
        final ApiReturnValue error = mapper.readValue(
                "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid access token\"}}", ApiReturnValue.class);
        assertEquals("Invalid access token", error.error().message());
        assertEquals("Access Denied", mapper.readValue(
                "{\"error\":{\"message\":\"Access Denied\"}}", Profiles.class).error().message());
    }

    @Test
    void profilesCrossRmiWithAllTheyHold() throws Exception {
        // A document with sizes and a location, attached to a profile below, so that serialization
        // has to cover a nested document list as well.
        final Documents documents = mapper.readValue("{\"id\":\"document-1\",\"sizes\":{\"large\":\"l.jpg\"},"
                + "\"location\":{\"city\":\"Turku\"}}", Documents.class);
        final Profile profile = mapper.readValue(FULL_PROFILE, Profile.class);
        final Profiles profiles = mapper.readValue("{\"results\":[" + FULL_PROFILE + "],\"page\":1}", Profiles.class);
        // The results list from the reader has to accept an add. The built profile carries the
        // documents so they travel inside the page.
        profiles.results().add(Profile.builder().id("profile-9").documents(documents.results()).build());

        // Serialization into memory stands in for the RMI hop. Both objects go into one stream and
        // are read back in the same order.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            output.writeObject(profiles);
            output.writeObject(profile);
        }
        try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("profile-9", ((Profiles) input.readObject()).results().get(1).getId());
            assertEquals("Tampere", ((Profile) input.readObject()).getCurrentResidence().city());
        }
    }
}

/*
 * Gives the UI one shared gateway to the Geni API through a GeniCommunication object, looked up in
 * the RMI registry or started locally when none is bound. Reads and edits that the user triggers
 * run one at a time on a single-thread queue, and paged profile searches run on a two-thread
 * background queue. Both queues expose their pending counts as JavaFX properties. Callbacks
 * receive results on worker threads and pass every tree or list change to the JavaFX thread with
 * runLater. Merges and updates post to the API and then refetch the affected profiles.
 */
package fi.ixralio.geni.projecttool;

import static java.lang.Thread.currentThread;
import static java.lang.Thread.interrupted;
import static java.util.regex.Pattern.compile;
import static java.util.stream.Collectors.joining;
import static javafx.application.Platform.runLater;

import fi.ixralio.geni.comm.GeniCommunication;
import fi.ixralio.geni.comm.GeniCommunicationServer;
import fi.ixralio.geni.comm.api.Profile;
import fi.ixralio.geni.comm.api.Profiles;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.AlreadyBoundException;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

final class GeniApi {

	// ===== Static fields =====

	private static int POOL_SIZE = 5;
	private static int QUEUE_SIZE = 500;

	private static final List<String> COMMON_GENI_FIELDS = Arrays.asList(
			"first_name", "middle_name", "last_name", "maiden_name", "nicknames",
			"birth", "death", "current_residence",
			"id", "guid", "profile_url", "public", "living", "data_conflict", "requested_merges");
	/**
	 * Pulls the page number out of a next-page URL, e.g. "...&page=3" gives 3.
	 */
	private static final Pattern PAGE_PATTERN = compile(".*[\\?&]page=(?<page>[0-9]+).*");

	// ===== Singleton implementation =====

	private static class GeniApiHolder {
		/**
		 * The instance, with its executors and registry lookup, is created on the first
		 * getInstance call.
		 */
		private static final GeniApi INSTANCE = new GeniApi();
	}
	public static GeniApi getInstance() {
		return GeniApiHolder.INSTANCE;
	}

	// ===== Fields =====

	private final LinkedBlockingQueue<Runnable> userActionWorkQueue;
	private final LinkedBlockingQueue<Runnable> backgroundUpdateWorkQueue = new LinkedBlockingQueue<>();
	private final ThreadPoolExecutor backgroundUpdateExecutor;
	private final ThreadPoolExecutor userActionExecutor;
	private final ExecutorService geniCommunicationExecutor;
	private GeniCommunication geniCommunication;
	private final IntegerProperty userActionWorkQueueSize;
	private final IntegerProperty backgroundUpdateWorkQueueSize = new SimpleIntegerProperty(backgroundUpdateWorkQueue.size());

	// ===== Constructors =====

	private GeniApi() {

		// Two fixed threads with an unbounded queue: at most two searches run at once, and the
		// rest wait in the queue.
		backgroundUpdateExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, backgroundUpdateWorkQueue);
		userActionWorkQueue = new LinkedBlockingQueue<>();
		userActionWorkQueueSize = new SimpleIntegerProperty(userActionWorkQueue.size());
		// A single thread runs user actions strictly in the order they were submitted.
		userActionExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, userActionWorkQueue);
		geniCommunicationExecutor = Executors.newSingleThreadExecutor();

		try {

			try {

				// A ConnectException means no registry is reachable, and a NotBoundException means
				// nothing is bound under the name; both fall back to a local server.
				final Registry registry = LocateRegistry.getRegistry();
				geniCommunication = (GeniCommunication)registry.lookup("GeniCommunication");

			} catch (ConnectException | NotBoundException e) {

				System.out.println("Starting GeniCommunication instance in a separate thread.");

				try {
					// Runs the local server's serve loop on its own executor so the constructor
					// can go on to look the name up again.
					GeniCommunication obj = GeniCommunicationServer.initialize();
					geniCommunicationExecutor.execute(() -> {
						try {
							GeniCommunicationServer.serve(obj);
						} catch (InterruptedException | IOException ex) {
							ex.printStackTrace();
						}
					});
				} catch (IOException | URISyntaxException | InterruptedException | AlreadyBoundException ex) {
					ex.printStackTrace();
				}

				try {
					final Registry registry = LocateRegistry.getRegistry();
					geniCommunication = (GeniCommunication)registry.lookup("GeniCommunication");
				} catch (NotBoundException ex) {
					currentThread().interrupt();
				}

			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	// ===== Static methods =====

	private static String getQueryFields(String... additionalFields) {
		// The set removes duplicate names, so each appears once in the joined string, in no fixed
		// order.
		final Collection<String> result = new HashSet<>(COMMON_GENI_FIELDS);
		result.addAll(Arrays.asList(additionalFields));
		return result.stream().collect(joining(","));
	}

	/**
	 * Needs both a parent and a grandparent; callers run it on the JavaFX thread.
	 */
	private static void moveUpTreeItem(final TreeItem<Profile> treeItem) {
		final TreeItem<Profile> currentParent = treeItem.getParent();
		final TreeItem<Profile> newParent = currentParent.getParent();
		currentParent.getChildren().remove(treeItem);
		newParent.getChildren().add(treeItem);
	}

	private static void removeTreeItem(final TreeItem<Profile> treeItem) {
		treeItem.getParent().getChildren().remove(treeItem);
	}

	// ===== Instance methods =====

	public IntegerProperty getBackgroundUpdateWorkQueueSize() {
		return backgroundUpdateWorkQueueSize;
	}

	/**
	 * Fetches the profile with the common fields plus any extras. The callback runs on the user
	 * action thread, and only when a result arrived.
	 */
	public Future<?> getProfileData(final Profile person, final Callback<Profile> callback, final String...additionalFields) {

		final String geniQueryUrl = "https://www.geni.com/api/" + person.getId();
		final Map<String,String> geniQueryParameters = new HashMap<>();

		geniQueryParameters.put("fields", getQueryFields(additionalFields));

		return submitUserAction(() -> {

			Profile profileResult = null;
			int tryCount = 0;

			// At most three attempts, stopping at the first non-null result.
			do {

				try {
					profileResult = geniCommunication.getData(
							geniQueryUrl, geniQueryParameters, Profile.class);
				} catch (RemoteException | InterruptedException | URISyntaxException e) {
					e.printStackTrace();
				}

			} while (++tryCount < 3 && profileResult == null);

			if (profileResult != null) {
				callback.callback(profileResult);
			}

		});

	}

	public IntegerProperty getUserActionWorkQueueSize() {
		return userActionWorkQueueSize;
	}

	/**
	 * Each profile from every page becomes a top-level item. A duplicate search is queued for it,
	 * and that search may add children to it later.
	 */
	public Future<?> listProfiles(final String projectNumber, final ObservableList<TreeItem<Profile>> profileList) {

		final String profilesPageUrl = "https://www.geni.com/api/project-" + projectNumber + "/profiles";
		final Map<String,String> geniQueryParameters = new HashMap<>();

		geniQueryParameters.put("fields", getQueryFields());

		return searchProfiles(profilesPageUrl, geniQueryParameters, (profiles) -> {
			for (final Profile profile : profiles) {
				final TreeItem<Profile> treeItem = new TreeItem<>(profile);
				runLater(() -> profileList.add(treeItem));
				searchDuplicateProfiles(treeItem);
			}
		});

	}

	/**
	 * Posts the merge, then refetches both profiles with merged_into so that whichever one was
	 * absorbed leaves the tree. The refetch runs even when the post throws.
	 */
	public void mergeProfiles(final TreeItem<Profile> treeItem1, final TreeItem<Profile> treeItem2) {

		submitUserAction(() -> {

			final String mergeUrl = "https://www.geni.com/api/"
					+ treeItem1.getValue().getId() + "/merge/" + treeItem2.getValue().getId();

			System.out.println("POST: " + mergeUrl);

			try {
				geniCommunication.postData(mergeUrl, new HashMap<>());
			} catch (InterruptedException | URISyntaxException | IOException e) {
				e.printStackTrace();
			}

			// Both orders are queued so that each profile checks whether it now points at the
			// other.
			updateProfileDataAfterMerge(treeItem1, treeItem2);
			updateProfileDataAfterMerge(treeItem2, treeItem1);

		});

	}

	/**
	 * Keeps results that are not this profile and whose confidence exceeds GOOD_CONFIDENCE, and
	 * adds them as children of the item.
	 */
	public Future<?> searchDuplicateProfiles(final TreeItem<Profile> person) {

		return searchProfiles(person.getValue().getFirstName() + " " + person.getValue().getLastName(), (profiles) -> {
			final List<TreeItem<Profile>> treeItems = new ArrayList<>();
			for (final Profile profile : profiles) {
				if (!profile.getId().equals(person.getValue().getId())
						&& ProfileMatch.confidence(profile, person.getValue()) > ProfileMatch.GOOD_CONFIDENCE) {
					treeItems.add(new TreeItem<>(profile));
				}
			}
			runLater(() -> person.getChildren().addAll(treeItems));
		});

	}

	public Future<?> searchProfiles(final String names, final ObservableList<TreeItem<Profile>> profileList) {

		return searchProfiles(names, (profiles) -> {
			final List<TreeItem<Profile>> treeItems = new ArrayList<>(profiles.size());
			for (final Profile profile : profiles) {
				treeItems.add(new TreeItem<>(profile));
			}
			runLater(() -> profileList.addAll(treeItems));
		});

	}

	/**
	 * shutdownNow interrupts running tasks; the paging loop checks the interrupt before each page.
	 */
	public void shutdown() {
		backgroundUpdateExecutor.shutdownNow();
		userActionExecutor.shutdownNow();
		geniCommunicationExecutor.shutdownNow();
	}

	public void updateProfile(final TreeItem<Profile> treeItem, final Map<String,String> geniUpdateParameters) {

		submitUserAction(() -> {

			final String updateUrl = "https://www.geni.com/api/" + treeItem.getValue().getId() + "/update";

			System.out.println("POST: " + updateUrl);

			try {
				geniCommunication.postData(updateUrl, geniUpdateParameters);
			} catch (InterruptedException | URISyntaxException | IOException e) {
				e.printStackTrace();
			}

			// Runs from inside a user action, so this fetch queues behind the current task and
			// starts after it returns.
			getProfileData(treeItem.getValue(), profile -> runLater(() -> treeItem.setValue(profile)), getQueryFields());

		});

	}

	private Future<?> searchProfiles(final String names, final Callback<Collection<Profile>> callback) {

		final String profilesPageUrl = "https://www.geni.com/api/profile/search";
		final Map<String,String> geniQueryParameters = new HashMap<>();

		geniQueryParameters.put("names", names);
		geniQueryParameters.put("fields", getQueryFields());

		return searchProfiles(profilesPageUrl, geniQueryParameters, callback);

	}

	/**
	 * The URL stays fixed while paging rewrites the "page" entry of the parameter map, so the map
	 * must belong to this task alone. The loop ends when there is no next page, when three
	 * attempts fail, or when the thread is interrupted.
	 */
	private Future<?> searchProfiles(final String geniQueryUrl,
			final Map<String,String> geniQueryParameters, final Callback<Collection<Profile>> callback) {

		return submitBackgroundTask(() -> {

			String nextPageUrl = geniQueryUrl;

			while (nextPageUrl != null && !interrupted()) {

				Profiles profiles = null;
				int tryCount = 0;

				do {

					try {
						profiles = geniCommunication.getData(nextPageUrl, geniQueryParameters, Profiles.class);
					} catch (RemoteException | InterruptedException | URISyntaxException e) {
						e.printStackTrace();
					}

				} while (++tryCount < 3 && profiles == null);

				if (profiles != null) {

					// The callback receives only non-empty pages.
					if (profiles.results() != null && !profiles.results().isEmpty()) {
						callback.callback(profiles.results());
					}

					final String nextPage = profiles.nextPage();
					if (nextPage != null) {
						final Matcher pageMatcher = PAGE_PATTERN.matcher(nextPage);
						if (pageMatcher.matches()) {
							geniQueryParameters.put("page", pageMatcher.group("page"));
						}
					} else {
						nextPageUrl = null;
					}

				} else {
					break;
				}

			}

		});

	}

	private Future<?> submitBackgroundTask(final Runnable task) {
		final Future<?> future = backgroundUpdateExecutor.submit(() -> {
			// The worker sets the size again once the task has left the queue. Each runLater reads
			// the size when it runs, not when it was posted. With both threads busy, one submit
			// shows 1, then 0 once it starts.
			runLater(() -> backgroundUpdateWorkQueueSize.set(backgroundUpdateWorkQueue.size()));
			task.run();
		});
		runLater(() -> backgroundUpdateWorkQueueSize.set(backgroundUpdateWorkQueue.size()));
		return future;
	}

	private Future<?> submitUserAction(final Runnable task) {
		final Future<?> future = userActionExecutor.submit(() -> {
			runLater(() -> userActionWorkQueueSize.set(userActionWorkQueue.size()));
			task.run();
		});
		runLater(() -> userActionWorkQueueSize.set(userActionWorkQueue.size()));
		return future;
	}

	/**
	 * If the fresh data shows this profile merged into the other item's id, this item is removed.
	 * A child copy of the other item is first moved up to the grandparent so it is not removed
	 * along with it.
	 */
	private void updateProfileDataAfterMerge(final TreeItem<Profile> treeItemToUpdate,
			final TreeItem<Profile> theOtherTreeItem) {
		getProfileData(treeItemToUpdate.getValue(), updatedProfile -> {
			if (updatedProfile.getMergedInto() != null
					&& updatedProfile.getMergedInto().equals(theOtherTreeItem.getValue().getId())) {
				runLater(() -> {
					if (theOtherTreeItem.getParent() == treeItemToUpdate) {
						moveUpTreeItem(theOtherTreeItem);
					}
					removeTreeItem(treeItemToUpdate);
				});
			} else {
				runLater(() -> treeItemToUpdate.setValue(updatedProfile));
			}
		}, "merged_into");
	}

	// ===== Inner classes =====

	private interface Callback<T> {
		public void callback(T parameter);
	}

}

/*
 * Fills the cities spinner of CompletarPerfilActivity from the API result and reports back through
 * its LOADED_CITY flag and checkLoading. A failed call and an unsuccessful response both still end
 * with the flag set true, so the progress bar can hide.
 */
package br.com.beltebex.project.Activity;

import br.com.beltebex.project.Adapter.TeamSpinnerAdapter;
import br.com.beltebex.project.POJO.Team;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CompletarPerfilCitiesCallback implements Callback<List<Team>> {

    final CompletarPerfilActivity activity;

    CompletarPerfilCitiesCallback(CompletarPerfilActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
        if (response.isSuccessful()) {
            TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), activity);
            activity.tb_cities.setAdapter(adapter);
            activity.mListCities = response.body();

            //DEFINIÇÃO DE CIDADE PADRÃO
            for(int i = 0; i < activity.mListCities.size(); i++){
                Team t = activity.mListCities.get(i);
                if(t.name.equals("")){
                    activity.tb_cities.setSelection(i);
                }
            }
        }
        // Reached for any response, successful or not.
        activity.LOADED_CITY = true;
        activity.checkLoading();
    }

    @Override
    public void onFailure(Call<List<Team>> call, Throwable t) {
        activity.LOADED_CITY = true;
        activity.checkLoading();
    }

}
